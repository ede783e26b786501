/*
 * Keeps three views of the downloads: downloadItems, a LiveData list for the screens;
 * downloadQueue, the waiting tasks; and running, the one in progress. Saved tasks are read from
 * preferences at construction and published through loadSource at once. enqueue adds a task, and
 * startNext starts the head of the queue only when nothing is running. onChanged and
 * onStateChanged end the running task through finish, which appends it to the saved list, rewrites
 * the whole JSON, clears running and starts the next task.
 */
package download

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.TaskCompletionSource
import media.MediaInfo
import mediatask.DownloadMediaTask
import mediatask.ItemState
import mediatask.TaskState
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

// Downloads media one at a time from downloadQueue; finished ones are saved in preferences.
// Runs on the main thread (the download events arrive there).
class MediaDownloadManager(context: Context) {
    private val prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE)
    private val dir = File(context.filesDir, "downloads")
    /**
     * load reads prefs and dir, so this line must stay below them, because property initializers
     * run from top to bottom.
     */
    private val saved = load()
    @JvmField val loadSource = TaskCompletionSource<List<DownloadMediaTask>>()
    @JvmField val keepStateOnDestroy = AtomicBoolean()
    @JvmField val downloadItems = MutableLiveData<List<*>>(ArrayList<Any>())
    @JvmField val downloadQueue = ArrayDeque<DownloadMediaTask>()
    private var running: DownloadMediaTask? = null

    init {
        // Anyone waiting on loadSource's task gets the saved list as soon as the manager exists.
        loadSource.setResult(saved)
    }

    // first puts the media ahead of those already waiting.
    fun enqueue(mediaInfo: MediaInfo, first: Boolean) {
        dir.mkdirs()
        val task = DownloadMediaTask(mediaInfo, this, dir)
        // Assigning a new list, rather than changing the old one, notifies LiveData observers;
        // setting value directly must happen on the main thread.
        downloadItems.value = downloadItems.value + task
        if (first) downloadQueue.addFirst(task) else downloadQueue.addLast(task)
        startNext()
    }

    fun onChanged(media: MediaInfo) {
        val task = running
        // Media is matched by identity, so an equal but separate MediaInfo never counts. A change
        // ends the task only when every item is COMPLETED; otherwise a copy of the list is
        // republished so observers redraw.
        if (task != null && task.media === media && task.items.all { it.state == ItemState.COMPLETED }) {
            task.state = TaskState.COMPLETED
            finish(task)
        } else {
            downloadItems.value = ArrayList(downloadItems.value)
        }
    }

    fun onStateChanged(media: MediaInfo, state: TaskState, reason: String) {
        val task = running
        // A state report for any media other than the running one is ignored.
        if (task != null && task.media === media) {
            task.state = state
            task.error = reason
            finish(task)
        }
    }

    private fun finish(task: DownloadMediaTask) {
        // Every finish rewrites the full history; after three finished downloads the stored array
        // holds three objects.
        saved.add(task)
        val list = JSONArray()
        for (t in saved) {
            list.put(
                JSONObject().put("key", t.media.mediaKey).put("type", t.media.type).put("urls", JSONArray(t.media.urls))
                    .put("state", t.state.name).put("error", t.error)
            )
        }
        prefs.edit().putString("items", list.toString()).apply()
        // running must be cleared before startNext, which otherwise sees a task running and starts
        // nothing.
        running = null
        downloadItems.value = ArrayList(downloadItems.value)
        startNext()
    }

    private fun startNext() {
        // With an empty queue, removeFirstOrNull gives null, and running stays null until the next
        // enqueue.
        if (running == null) running = downloadQueue.removeFirstOrNull()?.also { it.startNextItem() }
    }

    private fun load(): ArrayList<DownloadMediaTask> {
        val result = ArrayList<DownloadMediaTask>()
        val list = JSONArray(prefs.getString("items", "[]"))
        for (i in 0 until list.length()) {
            val o = list.getJSONObject(i)
            val urls = o.getJSONArray("urls")
            val task = DownloadMediaTask(
                MediaInfo(o.getString("key"), o.getString("type"), List(urls.length()) { urls.getString(it) }), this, dir
            )
            task.state = TaskState.valueOf(o.getString("state"))
            // A task saved without an error has no error key, because put with null drops the key,
            // so the fallback gives null.
            task.error = o.optString("error", null)
            val done = task.state == TaskState.COMPLETED
            // Loaded tasks are not queued again: items of any task that did not complete are
            // marked FAILED.
            for (item in task.items) item.state = if (done) ItemState.COMPLETED else ItemState.FAILED
            result.add(task)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun isUsingCellular(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network the capabilities are null, and == true turns that into false.
            return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        }
    }
}
