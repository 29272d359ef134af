/*
 * Checks the theme switch in Utils. changeToTheme finishes the activity and starts MainActivity
 * again. onActivityCreateSetTheme, called afterwards, then gives AppThemeLight, and with sTheme
 * set to 7 it gives AppTheme.
 */
package com.evtavia.breathing

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun changeToThemeRestartsTheActivityAndItsThemeFollows() {
        val activity = launchMain()
        Utils.changeToTheme(activity, Utils.THEME_LIGHT)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        Utils.onActivityCreateSetTheme(activity)
        assertEquals(R.style.AppThemeLight, shadowOf(activity).callGetThemeResId())
        Utils.sTheme = 7
        Utils.onActivityCreateSetTheme(activity)
        assertEquals(R.style.AppTheme, shadowOf(activity).callGetThemeResId())
    }
}
