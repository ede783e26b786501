/*
 * Decides whether the daily checks are due by comparing a stored day number with today's.
 */
package startup

import prefs.AppPrefs

object StartupChecks {

    // The daily checks run on the first start of each UTC day.
    fun isEnabled() = AppPrefs.preferences.getLong("last_check_day", -1L) != today()

    fun today() = System.currentTimeMillis() / 86400000L
}
