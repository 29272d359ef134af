package com.evtavia.breathing

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsTheStartScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("4", activity.findViewById<TextView>(R.id.t2).text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.t5).text.toString())
        assertEquals(activity.getString(R.string.start), activity.findViewById<TextView>(R.id.t3).text.toString())
        assertEquals(0f, activity.findViewById<FrameLayout>(R.id.blurview).alpha)
    }
}
