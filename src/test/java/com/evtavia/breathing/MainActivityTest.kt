/*
 * Provides the launch, clock and tap helpers that the other test files share, then walks
 * MainActivity's breathing session on Robolectric's paused main looper. A session runs four passes
 * of 19 one-second ticks: inhale 4, hold 7, exhale 8. After the last pass the stored count goes
 * from 0 to 1 and Congratulations starts with it. Tests move the clock with idle and read t2
 * (passes left), t5 (the tick count) and t3 (the phase label).
 */
package com.evtavia.breathing

import android.animation.ValueAnimator
import android.content.Context
import android.os.Vibrator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Launches MainActivity. Robolectric moves the clock on by each frame of an animation, so the
 * circle's seconds-long animations would push the session's timer off its ticks: they end at once.
 */
fun launchMainController(): ActivityController<MainActivity> {
    ValueAnimator.setDurationScale(0f)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

fun launchMain(): MainActivity = launchMainController().get()

/**
 * Runs every main-looper task that falls due within the next millis and moves the clock that far.
 * With zero, only tasks already due run.
 */
fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun MainActivity.tap(id: Int) {
    findViewById<android.view.View>(id).performClick()
    // A click runs its handler at once, but any work the handler posts waits in the queue. This
    // idle runs tasks already due without moving the clock.
    ShadowLooper.idleMainLooper()
}

/**
 * Reads the stored session count from MainActivity's private preferences, or 0 if none was saved.
 */
fun MainActivity.savedCount() = getPreferences(Context.MODE_PRIVATE).getInt(getString(R.string.saved_high_score_key), 0)

/**
 * Pops the next start intent, fails unless it targets Congratulations, and returns the count it
 * carries as "Times".
 */
fun MainActivity.startedCongratulationsWith(): String? {
    val started = shadowOf(this).nextStartedActivity
    assertEquals(Congratulations::class.java.name, started.component!!.className)
    return started.getStringExtra("Times")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTheStartScreen() {
        val activity = launchMain()
        assertEquals("4", activity.text(R.id.t2))
        assertEquals("0", activity.text(R.id.t5))
        assertEquals(activity.getString(R.string.start), activity.text(R.id.t3))
        assertEquals(0f, activity.findViewById<FrameLayout>(R.id.blurview).alpha)
    }

    @Test
    fun sessionRunsFourPassesAndOpensCongratulations() {
        val activity = launchMain()
        val circle = activity.findViewById<ImageView>(R.id.circle)
        val vibrator = shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        activity.tap(R.id.circle)
        idle(2000)
        assertEquals("2", activity.text(R.id.t5))
        assertEquals(2L, vibrator.milliseconds)
        // A second tap during a session leaves it running: the count stays at 2 and the circle
        // keeps its grown scale of 2.
        activity.tap(R.id.circle)
        assertEquals("2", activity.text(R.id.t5))
        assertEquals(2f, circle.scaleX)
        // Checks run at 18 s and 21 s after the tap, then every 19 s. Near the end of each pass
        // the circle has shrunk back to 1.2, and just after it the passes-left counter has
        // dropped; after the third pass it reads 1.
        for (left in listOf("3", "2", "1")) {
            idle(16000)
            assertEquals(1.2f, circle.scaleX)
            idle(3000)
            assertEquals(left, activity.text(R.id.t2))
        }
        // Four passes take 4 × 19 = 76 s, so nothing has started at 59 s. By 77 s the session has
        // ended, saved 1 and sent "1".
        assertNull(shadowOf(activity).nextStartedActivity)
        idle(18000)
        assertEquals(1, activity.savedCount())
        assertEquals("1", activity.startedCongratulationsWith())
        assertEquals("0", activity.text(R.id.t5))
    }

    @Test
    fun closingMidSessionStopsTheSession() {
        val controller = launchMainController()
        val activity = controller.get()
        activity.tap(R.id.circle)
        idle(2000)
        // Destroying the activity must stop its timers. 80 s is longer than a whole 76 s session,
        // so any tick that survived would save a count or start Congratulations.
        controller.pause().stop().destroy()
        idle(80000)
        assertEquals(0, activity.savedCount())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun eachPassInhalesHoldsAndExhalesCountingDown() {
        val activity = launchMain()
        val expected = listOf(R.string.inhale to 4, R.string.hold to 7, R.string.exhale to 8)
            .flatMap { (phase, length) -> (length downTo 1).map { activity.getString(phase) to "$it" } }
        activity.tap(R.id.circle)
        // Samples at 0.5 s, 1.5 s and so on, halfway between the one-second ticks, so each reading
        // falls inside a single tick. Sample k lands at k − 0.5 s.
        val seen = (1..19).map {
            idle(500)
            (activity.text(R.id.t3) to activity.text(R.id.t5)).also { idle(500) }
        }
        assertEquals(expected, seen)
    }

    @Test
    fun secondSessionCountsItsPassesFromFourAgain() {
        val activity = launchMain()
        activity.tap(R.id.circle)
        // 77 s lets the first session finish. Twenty seconds into the second session one 19 s pass
        // is done and the counter shows 3, so the passes started again from 4.
        idle(77000)
        activity.tap(R.id.circle)
        idle(20000)
        assertEquals("3", activity.text(R.id.t2))
    }

    @Test
    fun stopCancelsAndResetsTheSession() {
        val activity = launchMain()
        activity.tap(R.id.circle)
        idle(20000)
        // The cancel label reads stop during a session and is empty again after cancelling. The 60
        // s wait covers the rest of a 76 s session, and no Congratulations start appears.
        assertEquals(activity.getString(R.string.stop), activity.text(R.id.cancel))
        activity.tap(R.id.cancel)
        idle(60000)
        assertEquals("0", activity.text(R.id.t5))
        assertEquals("4", activity.text(R.id.t2))
        assertEquals(activity.getString(R.string.start), activity.text(R.id.t3))
        assertEquals("", activity.text(R.id.cancel))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun quickCompletionRecordsASession() {
        val activity = launchMain()
        // Tapping t7 skips the passes entirely: the count is saved and Congratulations starts with
        // no clock advance.
        activity.tap(R.id.t7)
        assertEquals(1, activity.savedCount())
        assertEquals("1", activity.startedCongratulationsWith())
    }
}
