package com.evtavia.breathing

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

class MyPreferences(context: Context) {
    companion object{
        private const val DARK_STATUS = "com.evtavia.breathing.DARK_STATUS"
    }
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Read once on construction; the setter updates this instance and writes to the preferences
    var darkMode: Int = preferences.getInt(DARK_STATUS, Utils.THEME_DEFAULT)
        set(value) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            field = value
            preferences.edit().putInt(DARK_STATUS, value).apply()
        }
}
