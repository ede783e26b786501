/*
 * Returns the same default preferences as PreferenceStore, callable from Java as a static method.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import settings.PreferenceStore

object PreferenceProvider {
    // Consent platforms write their IABTCF_ keys to the default preferences.
    @JvmStatic
    fun from(context: Context): SharedPreferences = PreferenceStore.of(context)
}
