/*
 * Shows a score screen when a session ends, applying the stored night mode first. It lets the
 * window extend past the system bars and keeps the screen on, starts one burst of raining confetti
 * DELAY milliseconds after creation, and shows the count passed in the "Times" extra padded to two
 * digits. A button returns to MainActivity.
 */
package com.evtavia.breathing

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import com.evtavia.breathing.Utils.THEME_DARK
import com.evtavia.breathing.Utils.THEME_DEFAULT
import com.evtavia.breathing.Utils.THEME_LIGHT
import com.github.jinatonic.confetti.CommonConfetti

class Congratulations : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        checkTheme()

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congratulations)

        // Gated to KitKat and later. FLAG_LAYOUT_NO_LIMITS lets the layout draw under the status
        // and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window?.apply {
                setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Handler() binds to the main thread's looper, so the delayed confetti runs on the UI
        // thread after the layout is in place.
        val handler = Handler()
        val runnable = Runnable {

            CommonConfetti.rainingConfetti(
                    findViewById<FrameLayout>(R.id.confetti), intArrayOf(
                    Color.GRAY,
                    Color.MAGENTA,
                    Color.YELLOW
            )
            ).oneShot()
        }

        handler.postDelayed(runnable, DELAY)

        // The starter must pass "Times" as a numeric string. A missing extra throws
        // NullPointerException, and non-digits make toInt throw NumberFormatException.
        val extras = intent.getStringExtra("Times")!!
            // Pads single digits to two places: "7" becomes "07", while "12" is shown as is.
            if (extras.toInt() < 10) {
                findViewById<TextView>(R.id.score).text = "0$extras"

            } else {
                findViewById<TextView>(R.id.score).text = extras
            }

        findViewById<TextView>(R.id.cta).setOnClickListener {
            intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.slide_down)
        }


    }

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
    companion object {
        /**
         * Confetti start delay in milliseconds, 600 ms after onCreate.
         */
        const val DELAY = 600L
    }
}
