/*
 * Carries a task event and its two arguments so the event reaches the task's listener whenever
 * this Runnable is run. The kind selects the callback and how the arguments are cast.
 */
package taskevents

import breakpoint.BreakpointRecord
import cause.EndReason
import cause.ResumeCause
import downloader.TransferTask

// Kind 9: task end (first the reason, second the exception);
// kind 10: from beginning (first the record, second the cause).
class CacheHolder(val task: TransferTask, val first: Any?, val second: Any?, flag: Boolean, val kind: Int) : Runnable {
    override fun run() {
        // Any other kind does nothing, and flag is neither stored nor read.
        when (kind) {
            9 -> task.listener.onTaskEnd(task, first as EndReason, second as Exception?)
            10 -> task.listener.onDownloadFromBeginning(task, first as BreakpointRecord, second as ResumeCause)
        }
    }
}
