/*
 * Drives the settings bottom sheet from MainActivity and checks two things for each control: that
 * it changes the open screen, and that the choice is still there on the next launch. Helpers open
 * the sheet, read the blur layer's alpha, fetch the last dialog shown and list its rows, and pop
 * the next intent an activity started. A choice counts as kept when a freshly launched
 * MainActivity shows it. For the theme, the check is an activity built from the restart intent the
 * sheet fired, or AppCompatDelegate's default night mode after an activity is created.
 */
package com.evtavia.breathing

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BottomSheetFragmentTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Taps the theme icon and returns the view of the one BottomSheetFragment now attached.
     * single() fails the test if none or several are attached, and requireView fails if that
     * fragment has no view yet.
     */
    private fun MainActivity.openSheet(): View {
        tap(R.id.change_theme)
        return supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single().requireView()
    }

    private fun MainActivity.blur() = findViewById<FrameLayout>(R.id.blurview).alpha

    /**
     * Casts whatever dialog ShadowDialog saw shown last, so it must be called right after the
     * click that opens the wanted dialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Reads the adapter's rows as strings in adapter order, so list comparisons check the order as
     * well as the titles.
     */
    private fun ListView.items() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    /**
     * Takes the next recorded start intent off the activity's queue. Each call sees a later
     * intent, and the result is null once none is left.
     */
    private fun startedFrom(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun settingsIconStopsTheSessionAndShowsTheStoredSettings() {
        MyPreferences(app).darkMode = Utils.THEME_DARK
        val activity = launchMain()
        // Starts a session and lets it tick for two seconds, so that opening the sheet below has a
        // live session to stop.
        activity.tap(R.id.circle)
        idle(2000)
        val sheet = activity.openSheet()
        // Thirty more seconds show that the session stays stopped and does not pick up again while
        // the sheet is open.
        idle(30000)
        assertEquals("0", activity.text(R.id.t5))
        assertEquals(activity.getString(R.string.start), activity.text(R.id.t3))
        assertTrue(sheet.findViewById<Switch>(R.id.tSwitch80s).isChecked)
        assertTrue(sheet.findViewById<Switch>(R.id.tSwitchHaptics).isChecked)
        assertEquals("Dark", sheet.findViewById<TextView>(R.id.selectThemeOption).text.toString())
    }

    @Test
    fun eightiesSwitchShowsTheBlurLayerAndKeepsTheChoice() {
        val activity = launchMain()
        val switch = activity.openSheet().findViewById<Switch>(R.id.tSwitch80s)
        switch.isChecked = false
        // The fresh launch shows the same alpha as the open screen, which proves the choice is
        // stored and not only applied to the current view.
        assertEquals(1f, activity.blur())
        assertEquals(1f, launchMain().blur())
        switch.isChecked = true
        assertEquals(0f, activity.blur())
        assertEquals(0f, launchMain().blur())
    }

    @Test
    fun hapticsSwitchStopsTheVibrationsAndKeepsTheChoice() {
        val activity = launchMain()
        val switch = activity.openSheet().findViewById<Switch>(R.id.tSwitchHaptics)
        switch.isChecked = false
        // A fresh launch reads haptics as off. Three seconds of session then add no vibration
        // time, whereas MainActivityTest counts 2 ms after two seconds with haptics on.
        assertFalse(launchMain().haptic_feedback)
        activity.tap(R.id.circle)
        idle(3000)
        assertEquals(0L, shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        switch.isChecked = true
        assertTrue(launchMain().haptic_feedback)
    }

    @Test
    fun themeDialogStoresTheChoiceAndEachScreenAppliesIt() {
        MyPreferences(app).darkMode = Utils.THEME_LIGHT
        val activity = launchMain()
        activity.openSheet().findViewById<View>(R.id.theme_row).performClick()
        val list = latestDialog().listView
        assertEquals(listOf("System default", "Dark", "Light"), list.items())
        // The stored darkMode value is used directly as the index of the checked row.
        assertEquals(Utils.THEME_LIGHT, list.checkedItemPosition)
        val modes = listOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO)
        for (choice in 0..2) {
            // Each click stores its row index as darkMode and starts MainActivity again. That
            // restart intent is popped and built, so its creation applies the mode: row 1, for
            // example, stores 1 and gives MODE_NIGHT_YES.
            list.performItemClick(null, choice, 0)
            assertEquals(choice, MyPreferences(app).darkMode)
            Robolectric.buildActivity(MainActivity::class.java, startedFrom(activity)).setup()
            assertEquals(modes[choice], AppCompatDelegate.getDefaultNightMode())
        }
        MyPreferences(app).darkMode = Utils.THEME_DARK
        // About and Congratulations also apply the stored value when created: dark gives
        // MODE_NIGHT_YES and light gives MODE_NIGHT_NO. Congratulations gets a "Times" extra, as
        // it does when opened after a session.
        Robolectric.buildActivity(About::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        MyPreferences(app).darkMode = Utils.THEME_LIGHT
        Robolectric.buildActivity(Congratulations::class.java, Intent().putExtra("Times", "1")).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aboutOpensFromTheSheetAndLinksTheFont() {
        val activity = launchMain()
        activity.openSheet().findViewById<View>(R.id.about).performClick()
        val started = startedFrom(activity)
        // component is set only on explicit intents, so the !! also fails the test if About was
        // not started by class name.
        assertEquals(About::class.java.name, started.component!!.className)
        val about = Robolectric.buildActivity(About::class.java, started).setup().get()
        // The typography row must start an ACTION_VIEW intent for the font's web page. The close
        // button must start MainActivity.
        about.findViewById<View>(R.id.typography).performClick()
        val browser = startedFrom(about)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://fonts.google.com/specimen/Inter", browser.dataString)
        about.findViewById<View>(R.id.cta_close).performClick()
        assertEquals(MainActivity::class.java.name, startedFrom(about).component!!.className)
    }

    @Test
    fun librariesRowListsTheLibraries() {
        launchMain().openSheet().findViewById<View>(R.id.libraries).performClick()
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Libraries", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        // Titles must match in this order, because items() keeps the adapter's order.
        assertEquals(
            listOf("AndroidX AppCompat", "AndroidX Preference", "Material Components for Android", "Confetti"),
            dialog.listView.items()
        )
    }
}
