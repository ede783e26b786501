/*
 * Opens its file for read-write at construction and pairs it with the callbacks that report how
 * the transfer ended. Both static notifiers close the file before calling back, so a callback
 * always runs with the file already released. The file is never reopened afterward.
 */
package download

import com.bytedance.sdk.component.ed.ZAy.Monitor
import java.io.File
import java.io.RandomAccessFile

// A ranged download into file from startOffset; its outcome goes to onError or onComplete.
class DownloadTask(
    val file: File, val startOffset: Long, val onError: (Int, String?) -> Unit, val onComplete: () -> Unit
) {
    /**
     * Mode "rw" creates the file if it is missing and throws at construction if the file cannot be
     * opened.
     */
    val randomAccessFile = RandomAccessFile(file, "rw")
    val lock = Any()
    val monitor = Monitor()
    @Volatile var isSuccessful = false
    @Volatile var totalLength = 0L

    companion object {
        @JvmStatic
        fun notifyError(task: DownloadTask, code: Int, message: String?) {
            task.randomAccessFile.close()
            task.onError(code, message)
        }

        @JvmStatic
        fun notifyComplete(task: DownloadTask) {
            task.randomAccessFile.close()
            task.onComplete()
        }
    }
}
