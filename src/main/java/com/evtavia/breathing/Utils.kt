package com.evtavia.breathing

import android.app.Activity
import android.content.Intent

object Utils {
    /**
     * Held in memory only and starts at THEME_DARK. It is not persisted, so it resets with the
     * process.
     */
    var sTheme = THEME_DARK

    const val THEME_DEFAULT = 0
    const val THEME_DARK = 1
    const val THEME_LIGHT = 2


    /**
     * Changes the application theme to the one passed in parameter. Possible values are (THEME_DEFAULT, THEME_DARK,
     * THEME_LIGHT) use constants of this class.
     */
    fun changeToTheme(activity: Activity, theme: Int) {
        sTheme = theme
        // Finishes and relaunches the same activity class with no transition animation, so
        // onActivityCreateSetTheme can apply the new value.
        activity.finish()
        activity.startActivity(Intent(activity, activity.javaClass))
        activity.overridePendingTransition(0,0)

    }

    /** Set the theme of the activity, according to the configuration.  */
    fun onActivityCreateSetTheme(activity: Activity) {
        // Must run before the content view is set to take effect. Unknown values fall back to
        // AppTheme.
        when (sTheme) {
            THEME_DEFAULT -> activity.setTheme(R.style.AppTheme)
            THEME_DARK -> activity.setTheme(R.style.AppThemeDark)
            THEME_LIGHT -> activity.setTheme(R.style.AppThemeLight)
            else -> activity.setTheme(R.style.AppTheme)
        }
    }
}
