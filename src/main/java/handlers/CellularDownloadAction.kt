/*
 * Invoked as a function: enqueues the media with false as the second argument, then reports an
 * enqueue_download event only when notifyEvent is true.
 */
package handlers

import ads.AdsManager
import android.app.Activity
import download.MediaDownloadManager
import media.MediaInfo

// Run when the user confirms a download over mobile data.
class CellularDownloadAction(
    private val manager: MediaDownloadManager,
    private val mediaInfo: MediaInfo,
    private val activity: Activity,
    private val notifyEvent: Boolean,
) : () -> Unit {
    override fun invoke() {
        manager.enqueue(mediaInfo, false)
        if (notifyEvent) AdsManager.onEvent(activity, "enqueue_download", null)
    }
}
