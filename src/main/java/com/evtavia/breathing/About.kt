/*
 * Shows the about screen after applying the stored night-mode choice. checkTheme reads
 * MyPreferences.darkMode and maps it to an AppCompat night mode before the layout is built. The
 * close link returns to MainActivity with a fade and slide animation, and the typography link
 * opens the Inter font page in whatever app handles ACTION_VIEW.
 */
package com.evtavia.breathing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import com.evtavia.breathing.Utils.THEME_DARK
import com.evtavia.breathing.Utils.THEME_DEFAULT
import com.evtavia.breathing.Utils.THEME_LIGHT

class About : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate and setContentView so the chosen night mode is in place
        // before the layout is inflated.
        checkTheme()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<TextView>(R.id.cta_close).setOnClickListener {
            // Assigns the activity's own intent property rather than a local value before starting
            // MainActivity.
            intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.slide_down)
        }

       findViewById<TextView>(R.id.typography).setOnClickListener {
           val intent = Intent(Intent.ACTION_VIEW).apply {
               data = Uri.parse("https://fonts.google.com/specimen/Inter")
           }
           startActivity(intent)
       }

    }

    /**
     * setDefaultNightMode is process-wide, while applyDayNight applies it to this activity. If
     * darkMode matches none of the three constants, nothing changes and the earlier default stays.
     */
    private fun checkTheme() {

        val manager = MyPreferences(this)

        // 0: system default, 1: dark, 2: light
        when (manager.darkMode) {
            THEME_DARK -> {
                setDefaultNightMode(MODE_NIGHT_YES)
                delegate.applyDayNight()
            }
            THEME_LIGHT -> {
                setDefaultNightMode(MODE_NIGHT_NO)
                delegate.applyDayNight()
            }
            THEME_DEFAULT -> {
                setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM)
                delegate.applyDayNight()
            }
        }
    }
}
