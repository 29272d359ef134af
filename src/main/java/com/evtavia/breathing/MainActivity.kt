/*
 * Runs a timed breathing exercise: tapping the circle starts a 19-second countdown timer split
 * into inhale, hold and exhale phases, and the timer restarts itself until four cycles have run.
 * Each phase grows or shrinks the circle, fades in a new instruction and resets the shared seconds
 * counter that drives the on-screen countdown. The timer callbacks, the click listeners and
 * resetValue all share times, count_repeats, seconds and clicked, and resetValue puts them back to
 * their start values. Finished sessions are counted and stored in the activity's preferences along
 * with the blur and haptics choices, while the day/night mode comes from MyPreferences and is
 * applied before the layout is inflated.
 */
package com.evtavia.breathing

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.evtavia.breathing.Utils.THEME_DARK
import com.evtavia.breathing.Utils.THEME_DEFAULT
import com.evtavia.breathing.Utils.THEME_LIGHT

import com.google.android.material.bottomsheet.BottomSheetBehavior

class MainActivity : AppCompatActivity() {

    // VARIABLES
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Guards the circle's click listener so a second tap cannot restart a running timer; completed
     * and resetValue clear it.
     */
    var clicked = false
    /**
     * Number of finished sessions, loaded in onCreate and raised by one on each saveData call.
     */
    var highScore = 0
    /**
     * Countdown counter shown negated in t5; each phase method sets it to minus the phase length
     * minus one, so the next increment in onTick shows the full length, e.g. inhale sets -5, the
     * increment makes it -4, and 4 is shown.
     */
    var seconds = 0
    var times = 0
    var intervalSeconds: Long = 1
    var inhale: Long = 4
    var hold: Long = 7
    var exhale: Long = 8
    /**
     * Computed once when the activity is constructed (4 + 7 + 8 = 19) and used for the timer
     * length, so changing inhale, hold or exhale later does not change it.
     */
    var totalSeconds: Long = inhale + hold + exhale
    var totalSecondsInt = totalSeconds.toInt()
    /**
     * Number of restarts in onFinish; with the first run this gives four cycles, matching
     * repetitions.
     */
    val repeats = 3
    /**
     * Value that count_repeats returns to in resetValue.
     */
    var initial_count = 1
    var count_repeats = 1
    var repetitions = 4
    /**
     * Scale of the circle at rest and at the end of exhale; hold_size is the scale reached by the
     * end of inhale.
     */
    var initial_size = 1.2f
    var hold_size = 2f
    private val PREFERENCE_FILE_KEY = "myAppPreference"
    private val PREFERENCE_FILE_KEY2 = "myThemePreference"
    /**
     * Read from the saved haptics value in onCreate; when false, alert_breathing_change does
     * nothing.
     */
    var haptic_feedback = true


    // 80's THEME
    var bTheme80s = true

    // THEME
    val themeStyles = arrayOf("System default", "Dark", "Light")


    // BEGIN THE EXERCISE
    val timer: CountDownTimer = object : CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000) {
        // Called about once a second over the 19 s run; the elapsed whole seconds pick the phase,
        // so second 0 starts inhale, second 4 starts hold and second 11 (4 + 7) starts exhale,
        // each with a 200 ms vibration on top of the 2 ms tick vibration.
        override fun onTick(millisUntilFinished: Long) {
            val elapsedSeconds = (totalSeconds * 1000 - millisUntilFinished) / 1000
            val t5 = findViewById<TextView>(R.id.t5)
            alert_breathing_change(2)
            if (elapsedSeconds == 0L) {
                alert_breathing_change(200)
                inspira()
            } else if (elapsedSeconds == inhale) {
                alert_breathing_change(200)
                segura()
            } else if (elapsedSeconds == inhale + hold) {
                alert_breathing_change(200)
                expira()
            } else if (elapsedSeconds == totalSeconds) {
                alert_breathing_change(200)
            }
            // The increment runs after any phase method, so the display counts down from the phase
            // length: hold sets -8, this makes it -7, and t5 shows 7.
            seconds++
            t5.text = (-seconds).toString()
        }

        // times starts at 0, so the timer restarts after it reaches 0, 1 or 2; t2 then shows 3, 2
        // and 1 one second later, and the fourth finish ends the session.
        override fun onFinish() {
            if (times < repeats) {
                animateNumbers(findViewById(R.id.t2), (repetitions - count_repeats).toString())
                count_repeats++
                seconds = 0
                times++
                this.start()
            }else{
                val t5 = findViewById<TextView>(R.id.t5)
                t5.text = "0"
                instructions(getString(R.string.start))
                // Counts and stores the session and opens the congratulations screen before the
                // display values are reset.
                completed()
                resetValue()
            }
        }
    }

    // WHEN STARTING THE ACTIVITY
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the night mode chosen in MyPreferences is in place before
        // the activity's views are created.
        checkTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        if (Build.VERSION.SDK_INT >= 19) {
            // Lets the layout extend under the system bars; keeping the screen on stops it from
            // dimming during the timed exercise.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        findViewById<ImageView>(R.id.circle).setOnClickListener {
            if (!clicked) {
                timer.start()
                clicked = true
            }
        }

        // Stops any running exercise and resets the display before the bottom sheet opens, so the
        // timer does not keep ticking behind it.
        findViewById<ImageView>(R.id.change_theme).setOnClickListener{
            timer.cancel()
            resetValue()
            val bt = BottomSheetFragment()
            bt.show(supportFragmentManager, bt.getTag())

        }

        // Tapping t7 goes through completed, so it also raises and saves the session count.
        findViewById<TextView>(R.id.t7).setOnClickListener { completed() }

        loadFinishedTimes()
        val circle = findViewById<ImageView>(R.id.circle)
        circle.setScaleX(initial_size)
        circle.setScaleY(initial_size)

        val t2 = findViewById<TextView>(R.id.t2)
        t2.text = repetitions.toString()
        val t5 = findViewById<TextView>(R.id.t5)
        t5.text = "0"

        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
        val themeValue = sharedPref.getInt(
            getString(
                R.string.saved_theme
            ), 0
        )

        // A saved value of 0, which is also the default, hides the blur layer; change80sTheme
        // writes the value back, so the stored choice does not change.
        if (themeValue == 0){
            change80sTheme(true)
        }else{
            change80sTheme(false)
        }

        val hapticsValue = sharedPref.getInt(
            getString(R.string.saved_haptics), 1
        )

        // Defaults to 1, so haptics stay on until a 0 is saved through saveHaptics.
        haptic_feedback = hapticsValue == 1 // set haptics true if hapticsValue == 1
    }

    // WHEN CLOSING THE ACTIVITY
    override fun onDestroy() {
        // Cancelling stops further onTick and onFinish calls that would look up views of the
        // destroyed activity.
        timer.cancel()
        super.onDestroy()
    }


    // THEMES
    fun change80sTheme(t80s: Boolean) {
        // Both branches store the matching value (0 for the 80s look, 1 otherwise) that onCreate
        // reads back.
        this.bTheme80s  = t80s
        if(t80s){
            val blurview = findViewById<FrameLayout>(R.id.blurview)
            blurview.alpha = 0f
            saveTheme(0);
        }else{
            val blurview = findViewById<FrameLayout>(R.id.blurview)
            blurview.alpha = 1f
            saveTheme(1);
        }
    }

    // INHALE
    private fun inspira() {
        animateCircle(hold_size, inhale * 1000)
        instructions(getString(R.string.inhale))
        val cancel = findViewById<TextView>(R.id.cancel)
        cancel.text = getString(R.string.stop)
        // The stop action is installed at the start of each inhale; resetValue clears its text
        // again.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            endEarlier()
            resetValue()
        }
        seconds = (-inhale - 1).toInt()
    }

    // HOLD
    private fun segura() {
        instructions(getString(R.string.hold))
        seconds = (-hold - 1).toInt()
    }

    // EXHALE
    private fun expira() {
        animateCircle(initial_size, exhale * 1000)
        instructions(getString(R.string.exhale))
        seconds = (-exhale - 1).toInt()
    }

    // ANIMATE CIRCLE
    private fun animateCircle(circle_size: Float, breathing_time: Long) {

        // The circle and its blurred copy get the same scale, duration and easing, so they stay in
        // step.
        findViewById<ImageView>(R.id.circle).animate()
            .scaleX(circle_size)
            .scaleY(circle_size)
            .setDuration(breathing_time)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()

        findViewById<ImageView>(R.id.circle_blur).animate()
            .scaleX(circle_size)
            .scaleY(circle_size)
            .setDuration(breathing_time)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    // ANIMATE TEXT
    private fun instructions(instruction: String) {
        // Fade out present text
        findViewById<TextView>(R.id.t3).animate()
            .alpha(0f)
            .setDuration(188)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
        // Posted 188 ms later so the text changes only once the fade-out has ended; it then fades
        // in over 800 ms.
        Handler().postDelayed({
            findViewById<TextView>(R.id.t3).animate()
                .alpha(1f)
                .setDuration(800)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
            findViewById<TextView>(R.id.t3).setText(instruction)
        }, 188)
    }

    // ANIMATE NUMBERS
    private fun animateNumbers(view: TextView, nValue: String) {
        // Delayed one second so the repetition count changes after the new cycle has begun.
        Handler().postDelayed({ view.text = nValue }, 1000)
    }

    // TRIGGER VIBRATIONS FUNCTION
    private fun alert_breathing_change(vTime: Long){
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if(haptic_feedback){
            if (Build.VERSION.SDK_INT >= 26) {
                // -1 is the default amplitude; older versions use the duration-only call.
                v.vibrate(VibrationEffect.createOneShot(vTime, -1))
            } else {
                v.vibrate(vTime)
            }
        }
    }

    // START CONGRATULATIONS ACTIVITY
    fun completed() {
        saveData()
        // Assigning intent replaces the intent this activity returns from getIntent with the one
        // for the congratulations screen.
        intent = Intent(this, Congratulations::class.java)
        // The count is passed as a string extra under the key Times.
        intent.putExtra("Times", "" + highScore)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out)

        // Clearing clicked lets the circle start a new session.
        clicked = false
    }

    // IN CASE USER WANTS TO STOP THE EXERCISE EARLIER
    fun endEarlier() {
        // Cancelling first keeps a pending tick or finish from changing the values that resetValue
        // then sets.
        timer.cancel()
        resetValue()
    }

    // SAVE FINISHED TIMES
    fun saveData() {
        // Raised before the write, so the in-memory count and the stored value match after the
        // commit.
        highScore++
        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putInt(getString(R.string.saved_high_score_key), highScore)
            // commit writes synchronously, so the new count is stored before Congratulations
            // starts.
            commit()
        }
    }

    // SAVE THEME
    fun saveTheme(value: Int){
        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putInt(getString(R.string.saved_theme), value)
            commit()
        }
    }

    // SAVE HAPTIC FEEDBACK
    fun saveHaptics(value: Int){
        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putInt(getString(R.string.saved_haptics), value)
            commit()
        }
    }

    // LOAD FINISHED TIMES
    private fun loadFinishedTimes() {
        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
        val defaultValue = 0
        // A missing key gives 0 finished sessions.
        val highScoreReturned = sharedPref.getInt(getString(R.string.saved_high_score_key), defaultValue)
        highScore = highScoreReturned
    }

    // RESET INITIAL VALUES
    fun resetValue() {
        // Shrinks the circle back to its rest scale over 600 ms from wherever an animation left
        // it.
        animateCircle(initial_size, 600)
        val t2 = findViewById<TextView>(R.id.t2)
        t2.text = repetitions.toString()
        val t5 = findViewById<TextView>(R.id.t5)
        t5.text = 0.toString()
        instructions(getString(R.string.start))
        val cancel = findViewById<TextView>(R.id.cancel)
        cancel.text = ""
        times = 0
        seconds = 0
        // Reset to 1 so the next session's t2 values again run 3, 2, 1.
        count_repeats = initial_count
        clicked = false
    }

    // CHECK WHAT THEME IS SAVED AND APPLY CHANGES
    private fun checkTheme() {
        val myPref = MyPreferences(this)
        // Values other than the three constants leave the current night mode unchanged.
        when(myPref.darkMode){
            THEME_DEFAULT ->{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                delegate.applyDayNight()
            }
            THEME_DARK -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                delegate.applyDayNight()
            }
            THEME_LIGHT -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                delegate.applyDayNight()
            }
        }
    }

    // THEME - CHOOSE THEME DIALOG
    fun chooseThemeDialog() {
        // Item order must match the constants: index 0, 1 and 2 map to default, dark and light.
        // The saved value marks the checked item, and dialog holds the created dialog.
        val dialog = arrayOf("System default", "Dark", "Light")
            .let {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.choose_theme_text))
                val myPref = MyPreferences(this)
                // The stored mode marks which item starts checked; picking any item stores it and
                // starts a fresh MainActivity.
                builder.setSingleChoiceItems(it, myPref.darkMode) { dialogInterface, i ->
                    when (i) {
                        THEME_DEFAULT ->{
                            // Starting a new MainActivity lets checkTheme apply the stored mode on
                            // creation. This one finishes, which cancels its timer.
                            MyPreferences(this).darkMode = THEME_DEFAULT
                            intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        }
                        THEME_DARK -> {
                            MyPreferences(this).darkMode = THEME_DARK
                            intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        }
                        THEME_LIGHT -> {
                            MyPreferences(this).darkMode = THEME_LIGHT
                            intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    // Runs for every choice, after the new activity has been started.
                    finish()
                }

                // The created dialog is the result of let and is shown below.
                builder.create()
            }
        dialog.show()
    }

}
