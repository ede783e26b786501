/*
 * One-method interface; each implementer decides which bytes the returned channel reads.
 */
package storage

import java.nio.channels.FileChannel

// Opens the file channel an upload body is read from.
interface ChannelSource {
    fun openChannel(): FileChannel
}
