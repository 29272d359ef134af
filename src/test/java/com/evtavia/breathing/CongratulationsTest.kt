/*
 * Opens Congratulations with a session count in the "Times" extra, then checks the two-digit
 * score, the delayed confetti and the return to MainActivity. open builds and resumes the activity
 * with that extra. The first test watches the confetti container's children to time when the
 * confetti view arrives.
 */
package com.evtavia.breathing

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.github.jinatonic.confetti.ConfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CongratulationsTest {

    private fun open(times: String): Congratulations {
        val intent = Intent(RuntimeEnvironment.getApplication(), Congratulations::class.java).putExtra("Times", times)
        return Robolectric.buildActivity(Congratulations::class.java, intent).setup().get()
    }

    @Test
    fun showsTheCountRainsConfettiAndReturns() {
        // The clock is read before setup, so the delay is measured from launch. If setup takes no
        // clock time, the first idle below advances exactly 599 ms.
        val opened = SystemClock.uptimeMillis()
        val activity = open("7")
        assertEquals("07", activity.findViewById<TextView>(R.id.score).text.toString())
        val added = mutableListOf<View>()
        activity.findViewById<FrameLayout>(R.id.confetti).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { added += child }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        idle(opened + 599 - SystemClock.uptimeMillis())
        // Nothing at 599 ms and exactly one ConfettiView one millisecond later pins the confetti
        // delay to 600 ms after launch.
        assertEquals(0, added.size)
        idle(1)
        assertTrue(added.single() is ConfettiView)
        activity.findViewById<TextView>(R.id.cta).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun countsBelowTenGetALeadingZero() {
        // Counts under ten are padded to two digits, while 10 and 12 are shown unchanged.
        for ((times, shown) in listOf("9" to "09", "10" to "10", "12" to "12")) {
            assertEquals(shown, open(times).findViewById<TextView>(R.id.score).text.toString())
        }
    }
}
