/*
 * When run, it delivers one block's status code and response headers to the task's listener.
 */
package connect

import downloader.TransferTask

class ConnectEndRunnable(
    val responseCode: Int, val blockIndex: Int, val task: TransferTask, val headers: MutableMap<String, MutableList<String>>
) : Runnable {
    override fun run() = task.listener.dispatchConnected(responseCode, blockIndex, task, headers)
}
