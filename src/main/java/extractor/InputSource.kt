/*
 * readFully fills exactly length bytes or throws. skipFully loops until length bytes are gone,
 * falling back to a one-byte read whenever skipBytes returns 0.
 */
package extractor

import java.io.DataInputStream
import java.io.EOFException
import java.io.InputStream

/** Blocking reads over a stream; running out of bytes throws EOFException. */
class InputSource(stream: InputStream) {
    private val stream = DataInputStream(stream)

    fun readFully(target: ByteArray, offset: Int, length: Int) = stream.readFully(target, offset, length)

    fun skipFully(length: Int) {
        var left = length
        // For skipFully(10), if skipBytes returns 6 and then 0, one byte is read, leaving 3 to
        // skip.
        while (left > 0) {
            val skipped = stream.skipBytes(left)
            // skip may stall before the end; a read tells a stall from the end
            left -= if (skipped > 0) skipped else if (stream.read() >= 0) 1 else throw EOFException()
        }
    }
}
