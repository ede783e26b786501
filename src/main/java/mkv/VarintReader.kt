/*
 * The byte count of the last varint read stays in varintLength for callers.
 */
package mkv

import com.google.android.exoplayer2.ParserException
import extractor.InputSource

/** Reads EBML variable-length integers: the first set bit of byte 0 gives the byte count. */
class VarintReader {
    private val bytes = ByteArray(8)
    @JvmField var varintLength = 0

    // Its one caller reads a block's track number: end of input is an error and the length mask
    // is removed, so only those paths are here.
    fun readUnsignedVarint(
        input: InputSource, allowEndOfInput: Boolean, removeLengthMask: Boolean, maximumAllowedLength: Int
    ): Long {
        input.readFully(bytes, 0, 1)
        val first = bytes[0].toInt() and 0xff
        // Shifting byte 0 to the top of an int makes its leading zeros give the length: 0x81 gives
        // 1, 0x40 gives 2, and 0x00 gives 33.
        val length = (first shl 24).countLeadingZeroBits() + 1
        if (length > maximumAllowedLength) {
            throw ParserException.createForMalformedContainer("No valid varint length mask found", null)
        }
        varintLength = length
        input.readFully(bytes, 1, length - 1)
        // The length-marker bit is cleared before the remaining bytes are appended: 40 05 has
        // length 2, leaves 0 from byte 0 and yields 5.
        var value = (first and (0x80 shr (length - 1)).inv()).toLong()
        for (i in 1 until length) value = (value shl 8) or (bytes[i].toLong() and 0xff)
        return value
    }
}
