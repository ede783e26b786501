/*
 * id hashes the URL joined with the file path, so the same pair always gives the same id.
 * minCallbackInterval is in milliseconds and is compared against lastCallbackTime to throttle
 * progress.
 */
package downloader

import app.download.media.MultiTypeListener
import breakpoint.BreakpointRecord
import java.util.concurrent.atomic.AtomicLong

// One URL to one file; its events go to listener on the main thread.
class TransferTask(val entry: BreakpointRecord, val listener: MultiTypeListener) {
    val id = (entry.url + entry.file).hashCode()
    var minCallbackInterval = 300
    val lastCallbackTime = AtomicLong()
}
