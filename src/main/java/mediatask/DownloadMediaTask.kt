/*
 * Each item's transfer reports to one shared MultiTypeListener. Callers start items one at a time
 * with startNextItem while hasPendingItems is true.
 */
package mediatask

import app.download.media.MultiTypeListener
import breakpoint.BreakpointRecord
import download.MediaDownloadManager
import downloader.Downloader
import downloader.TransferTask
import media.MediaInfo
import java.io.File

// One media download: its URLs are fetched one after another, each into its own file in dir.
class DownloadMediaTask(val media: MediaInfo, val listener: MediaDownloadManager, dir: File) {
    private val events = MultiTypeListener(this)
    /**
     * File names replace every non-word character of the key with an underscore and append the
     * index, so key a/b.c gives a_b_c_0, a_b_c_1.
     */
    val items = media.urls.mapIndexed { i, url ->
        DownloadItem(TransferTask(BreakpointRecord(url, File(dir, media.mediaKey.replace(Regex("\\W"), "_") + "_" + i)), events))
    }
    var state = TaskState.PENDING
    var error: String? = null

    fun hasPendingItems() = items.any { it.state == ItemState.PENDING }

    /**
     * Throws NoSuchElementException when no item is pending, so check hasPendingItems first.
     */
    fun startNextItem() = Downloader.instance().start(items.first { it.state == ItemState.PENDING }.task)
}
