/*
 * Builds the settings bottom sheet shown over MainActivity. It reflects MainActivity's current
 * 80s-theme and haptics flags in two switches, shows the stored theme name, and sends each user
 * action back to MainActivity or opens the about screen or a libraries list. onViewCreated must
 * set the switch states before initView attaches listeners. Every call casts activity to
 * MainActivity, so the sheet only works when hosted by that activity.
 */
package com.evtavia.breathing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import com.evtavia.breathing.Utils.THEME_DARK
import com.evtavia.breathing.Utils.THEME_DEFAULT
import com.evtavia.breathing.Utils.THEME_LIGHT
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Keeps the view inflated in onCreateView; the other methods reach the same view through
     * requireView instead.
     */
    private var fragmentView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.bottom_sheet, container, false)
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The switches are set here before initView adds listeners, so these initial values do not
        // call change80sTheme or saveHaptics. Reversing the order would re-save the current state
        // on every open.
        if ((activity as MainActivity).bTheme80s) {
            requireView().findViewById<Switch>(R.id.tSwitch80s).isChecked = true
        }

        else {
            requireView().findViewById<Switch>(R.id.tSwitch80s).isChecked = false
        }

        if ((activity as MainActivity).haptic_feedback) {
            requireView().findViewById<Switch>(R.id.tSwitchHaptics).isChecked = true
        }

        else {
            requireView().findViewById<Switch>(R.id.tSwitchHaptics).isChecked = false
        }

        initView()
    }

    private fun initView() {

        // Each toggle is passed straight to MainActivity.change80sTheme.
        requireView().findViewById<Switch>(R.id.tSwitch80s).setOnCheckedChangeListener { _, isChecked ->
            (activity as MainActivity).change80sTheme(isChecked)
        }

        // Haptics are persisted as 1 for on and 0 for off, and MainActivity's in-memory flag is
        // updated to match so it takes effect without reloading.
        requireView().findViewById<Switch>(R.id.tSwitchHaptics).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                (activity as MainActivity).saveHaptics(1)
                (activity as MainActivity).haptic_feedback = true
            }

            else {
                (activity as MainActivity).saveHaptics(0)
                (activity as MainActivity).haptic_feedback = false
            }
        }



        // requireContext needs the fragment to be attached to an activity.
        val manager = MyPreferences(requireContext())

        // 0: system default, 1: dark, 2: light
        when (manager.darkMode) {
            // Opening the sheet reapplies the stored night mode process-wide and sets the row
            // label. A darkMode value outside the three constants leaves the label at its layout
            // text.
            THEME_DARK -> {
                setDefaultNightMode(MODE_NIGHT_YES)
                requireView().findViewById<TextView>(R.id.selectThemeOption).text = "Dark"
            }
            THEME_LIGHT -> {
                setDefaultNightMode(MODE_NIGHT_NO)
                requireView().findViewById<TextView>(R.id.selectThemeOption).text = "Light"
            }
            THEME_DEFAULT -> {
                setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM)
                requireView().findViewById<TextView>(R.id.selectThemeOption).text = "System default"
            }
        }

        // The label is only set when the view is created, so a choice made in chooseThemeDialog
        // shows here after the sheet is reopened.
        requireView().findViewById<LinearLayout>(R.id.theme_row).setOnClickListener {
            (activity as MainActivity).chooseThemeDialog()
        }

        requireView().findViewById<TextView>(R.id.about).setOnClickListener {
            val intent = Intent(context, About::class.java)
            startActivity(intent)
            // Uses the slide_up and fade_out pair; About's close link plays fade_in and slide_down
            // on the way back.
            activity?.overridePendingTransition(R.anim.slide_up, R.anim.fade_out)
        }

        requireView().findViewById<TextView>(R.id.libraries).setOnClickListener {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(getString(R.string.libraries))
            // A null listener makes the library names a plain list, and tapping an item just
            // dismisses the dialog.
            builder.setItems(R.array.libraries, null)
            builder.create().show()
        }
    }

}
