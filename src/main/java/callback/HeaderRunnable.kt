/*
 * Hands one block's header map to the task's listener when run, choosing request or response
 * dispatch by kind; any other kind is ignored.
 */
package callback

import downloader.TransferTask

// Kind 1: request headers; kind 0: response headers.
class HeaderRunnable(
    val blockIndex: Int, val kind: Int, val task: TransferTask, val headers: MutableMap<String, MutableList<String>>
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> task.listener.dispatchHeadersOnly(task, blockIndex, headers)
            0 -> task.listener.dispatchResponseHeaders(task, blockIndex, headers)
        }
    }
}
