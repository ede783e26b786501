/*
 * Defers one of two listener callbacks for a transfer task until this Runnable runs, casting the
 * single argument to the type that kind needs.
 */
package tasks

import breakpoint.BreakpointRecord
import downloader.TransferTask

// Kind 21: trial start (request headers); kind 22: from breakpoint (record).
class TaskEventRunnable(val kind: Int, val task: TransferTask, val arg: Any) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind other than 21 or 22 is ignored.
        when (kind) {
            21 -> task.listener.dispatchTrialStart(task, arg as MutableMap<String, MutableList<String>>)
            22 -> task.listener.onDownloadFromBreakpoint(task, arg as BreakpointRecord)
        }
    }
}
