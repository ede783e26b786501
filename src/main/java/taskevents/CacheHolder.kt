package taskevents

import breakpoint.BreakpointRecord
import cause.EndReason
import cause.ResumeCause
import downloader.TransferTask

// Kind 9: task end (a reason, b exception); kind 10: from beginning (a record, b cause).
class CacheHolder(val task: TransferTask, val a: Any?, val b: Any?, flag: Boolean, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            9 -> task.listener.onTaskEnd(task, a as EndReason, b as Exception?)
            10 -> task.listener.onDownloadFromBeginning(task, a as BreakpointRecord, b as ResumeCause)
        }
    }
}
