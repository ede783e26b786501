/*
 * Runs each transfer as one whole-file GET on a pooled thread and never resumes: the file is
 * rewritten from byte 0 every time. Events go through a main-looper MultiTypeListener in a fixed
 * order: start, trial, the from-beginning cause, request headers, response headers and connected.
 * During the copy come fetch progress and throttled progress, and at the end come fetch end and
 * task end. Any exception ends the task with ERROR instead.
 */
package downloader

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.download.media.MultiTypeListener
import breakpoint.BreakpointRecord
import cause.EndReason
import cause.ResumeCause
import com.liulishuo.okdownload.core.exception.ServerCanceledException
import threads.PoolThreadFactory
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor

// Runs transfers on a pool thread and reports their events through the main looper.
class Downloader private constructor() {
    private val pool = MultiTypeListener(PoolThreadFactory("Downloader")).target as ThreadPoolExecutor
    private val events = MultiTypeListener(Handler(Looper.getMainLooper()), 0)

    /**
     * start returns at once, and the transfer itself runs on a pool thread.
     */
    fun start(task: TransferTask) = pool.execute { run(task) }

    private fun run(task: TransferTask) {
        val rec: BreakpointRecord = task.entry
        events.onTaskStart(task)
        try {
            val conn = URL(rec.url).openConnection() as HttpURLConnection
            val request = copy(conn.requestProperties)
            events.dispatchTrialStart(task, request)
            // An existing file is reported as INFO_DIRTY because it is about to be overwritten;
            // otherwise the cause is FILE_NOT_EXIST.
            events.onDownloadFromBeginning(task, rec, if (rec.file.exists()) ResumeCause.INFO_DIRTY else ResumeCause.FILE_NOT_EXIST)
            events.dispatchHeadersOnly(task, 0, request)
            val code = conn.responseCode
            val response = copy(conn.headerFields)
            events.dispatchResponseHeaders(task, 0, response)
            events.dispatchConnected(code, 0, task, response)
            // A code outside 2xx, such as 404 (404 / 100 = 4), becomes ServerCanceledException and
            // takes the ERROR path.
            if (code / 100 != 2) throw ServerCanceledException(code, 0)
            // contentLengthLong is -1 when the server sends no length.
            rec.totalLength = conn.contentLengthLong
            rec.currentOffset = 0
            var unreported = 0L
            conn.inputStream.use { input ->
                FileOutputStream(rec.file).use { out ->
                    val buf = ByteArray(8192)
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        rec.currentOffset += n
                        unreported += n
                        // onFetchProgress fires on every read, with no throttling.
                        events.onFetchProgress(task, n, rec.currentOffset)
                        // Progress goes out at most once per minCallbackInterval; the rest at the end.
                        if (SystemClock.uptimeMillis() - task.lastCallbackTime.get() >= task.minCallbackInterval) {
                            // unreported collects the bytes read since the last report and starts
                            // again from 0 after each one.
                            events.onProgress(task, 0, unreported)
                            unreported = 0
                        }
                    }
                }
            }
            // Bytes not yet reported go out here, so the progress reported in total matches
            // currentOffset.
            if (unreported > 0) events.onProgress(task, 0, unreported)
            events.onFetchEnd(task, 0, rec.currentOffset)
            events.onTaskEnd(task, EndReason.COMPLETED, null)
        } catch (x: Exception) {
            // Failures while connecting, reading or checking the status code all end here, and
            // whatever was already written to the file is left in place.
            events.onTaskEnd(task, EndReason.ERROR, x)
        }
    }

    // Header maps as the events take them; the status line's null key is left out.
    private fun copy(fields: Map<String?, List<String>>): MutableMap<String, MutableList<String>> {
        val map = HashMap<String, MutableList<String>>()
        // Each list is copied into an ArrayList, so listeners may change it; the connection's own
        // header maps are unmodifiable.
        for ((k, v) in fields) if (k != null) map[k] = ArrayList(v)
        return map
    }

    companion object {
        /**
         * Created on the first call to instance(); lazy's default mode is synchronized, so all
         * threads share one Downloader.
         */
        private val instance by lazy { Downloader() }

        @JvmStatic
        fun instance() = instance
    }
}
