package mkv

import com.google.android.exoplayer2.ParserException
import extractor.InputSource
import java.io.EOFException

/** Reads EBML variable-length integers: the first set bit of byte 0 gives the byte count. */
class VarintReader {
    private val bytes = ByteArray(8)
    @JvmField var varintLength = 0

    /** Returns -1 at the end of input when allowed, -2 when longer than maximumAllowedLength. */
    fun readUnsignedVarint(
        input: InputSource, allowEndOfInput: Boolean, removeLengthMask: Boolean, maximumAllowedLength: Int
    ): Long {
        try {
            input.readFully(bytes, 0, 1)
        } catch (e: EOFException) {
            if (allowEndOfInput) return -1
            throw e
        }
        val first = bytes[0].toInt() and 0xff
        val length = (first shl 24).countLeadingZeroBits() + 1
        if (length > 8) throw ParserException.createForMalformedContainer("No valid varint length mask found", null)
        varintLength = length
        if (length > maximumAllowedLength) return -2
        input.readFully(bytes, 1, length - 1)
        var value = (if (removeLengthMask) first and (0x80 shr (length - 1)).inv() else first).toLong()
        for (i in 1 until length) value = (value shl 8) or (bytes[i].toLong() and 0xff)
        return value
    }
}
