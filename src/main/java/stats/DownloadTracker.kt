/*
 * Logs media events to Firebase Analytics with the media key and type attached, and counts started
 * downloads in the app preferences.
 */
package stats

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import prefs.AppPrefs

object DownloadTracker {

    var dailyDownloadCount = 0L

    fun logMediaEvent(name: String, mediaKey: String, type: String, params: Bundle?) {
        val bundle = Bundle()
        if (params != null) bundle.putAll(params)
        // These keys are put after params is copied, so a media_key or media_type already in
        // params is overwritten.
        bundle.putString("media_key", mediaKey)
        bundle.putString("media_type", type)
        Firebase.analytics.logEvent(name, bundle)
        // Started downloads count towards the rating prompt's download_count condition.
        if (name == "download_link_start") {
            val p = AppPrefs.preferences
            p.edit().putLong("download_count", p.getLong("download_count", 0L) + 1).apply()
        }
    }
}
