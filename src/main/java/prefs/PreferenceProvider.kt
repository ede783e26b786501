package prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceProvider {
    // Consent platforms write their IABTCF_ keys to the default preferences.
    @JvmStatic
    fun from(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
