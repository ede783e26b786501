/*
 * Runs one task event: kind 19 reports the start to the listener, and any other kind does nothing.
 */
package common

import downloader.TransferTask

class TaskRunnable(val task: TransferTask, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            19 -> task.listener.onTaskStart(task)
        }
    }
}
