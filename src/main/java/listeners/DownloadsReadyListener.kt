/*
 * A completion listener for the loaded download list; only kind 4 acts.
 */
package listeners

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import download.MediaDownloadManager
import mediatask.DownloadMediaTask

// Kind 4: shows the saved downloads, keeping any enqueued meanwhile.
class DownloadsReadyListener(val manager: MediaDownloadManager, val kind: Int) : OnCompleteListener<List<DownloadMediaTask>> {
    override fun onComplete(task: Task<List<DownloadMediaTask>>) {
        when (kind) {
            // Saved tasks come first and duplicates keep their first place: saved [A, B] with
            // current [B, C], where both B are the same object, gives [A, B, C].
            4 -> manager.downloadItems.value = (task.result + manager.downloadItems.value).distinct()
        }
    }
}
