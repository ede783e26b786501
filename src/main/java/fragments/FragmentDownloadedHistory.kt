/*
 * Reads the download manager's LiveData value once, rather than observing it, and builds one text
 * row per entry, with the key and the state separated by two spaces.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.VideoDownloaderApplication
import mediatask.DownloadMediaTask

// The downloads as they stand when the screen opens: each media's key and state.
class FragmentDownloadedHistory : Fragment(R.layout.fragment_history) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val items = VideoDownloaderApplication.instance.downloadManager.downloadItems.value
        (view as ListView).adapter = ArrayAdapter(
            view.context,
            android.R.layout.simple_list_item_1,
            items.map { (it as DownloadMediaTask).let { task -> "${task.media.mediaKey}  ${task.state}" } },
        )
    }
}
