/*
 * Both progress fields are volatile, so a reading thread sees the pool thread's latest writes.
 */
package breakpoint

import java.io.File

// Where a transfer comes from and goes to, and how far it got (one block).
class BreakpointRecord(val url: String, val file: File) {
    @Volatile var currentOffset = 0L
    @Volatile var totalLength = -1L
}
