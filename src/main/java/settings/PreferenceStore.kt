/*
 * Gives the default SharedPreferences for a context; settings and app counters read and write this
 * store.
 */
package settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceStore {
    fun of(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
}
