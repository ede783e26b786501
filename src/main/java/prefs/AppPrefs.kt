/*
 * Loads saved app counters from the default preferences into memory and keeps the preferences for
 * later writes. logScreen reports screen views to Firebase Analytics.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import settings.PreferenceStore
import stats.DownloadTracker

object AppPrefs {

    /**
     * Set only by load, so reading it earlier throws.
     */
    lateinit var preferences: SharedPreferences
    var appOpenCount = 0L
    var prevVersionCode = 0
    var lastAskRatingTime = 0L

    fun load(context: Context) {
        val p = PreferenceStore.of(context)
        preferences = p
        appOpenCount = p.getLong("app_open_count", 0L)
        prevVersionCode = p.getInt("prev_app_version_code", 0)
        lastAskRatingTime = p.getLong("last_ask_rating_time", 0L)
        // Also seeds the daily download count, which is zero when never saved.
        DownloadTracker.dailyDownloadCount = p.getLong("daily_download_count", 0L)
    }

    fun logScreen(name: String) =
        Firebase.analytics.logEvent("screen_view", Bundle().apply { putString("screen_name", name) })
}
