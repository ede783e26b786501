/*
 * One URL's transfer task together with its state, which starts as PENDING.
 */
package mediatask

import downloader.TransferTask

class DownloadItem(val task: TransferTask) {
    var state = ItemState.PENDING
}
