/*
 * Delivers one fetch event to the task's listener, choosing the callback by kind; value carries a
 * byte count or an offset, and any other kind is ignored.
 */
package callback

import downloader.TransferTask

// Kind 2: progress; 1: fetch end; 0: fetch progress.
class FetchRunnable(val task: TransferTask, val index: Int, val value: Long, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> task.listener.onProgress(task, index, value)
            1 -> task.listener.onFetchEnd(task, index, value)
            0 -> task.listener.onFetchProgress(task, index, value)
        }
    }
}
