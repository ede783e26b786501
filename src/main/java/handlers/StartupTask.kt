/*
 * A Runnable that acts by kind; kind 0 resets the daily download count.
 */
package handlers

import android.app.Activity
import prefs.AppPrefs
import startup.StartupChecks
import stats.DownloadTracker

class StartupTask(val activity: Activity, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // First start of a new day: the free daily downloads start again.
            0 -> {
                DownloadTracker.dailyDownloadCount = 0L
                // The count is cleared both in memory and in preferences, and today is stored as
                // last_check_day in the same edit.
                AppPrefs.preferences.edit().putLong("daily_download_count", 0L)
                    .putLong("last_check_day", StartupChecks.today()).apply()
            }
        }
    }
}
