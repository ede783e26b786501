/*
 * Writes selected bytes of a long as lowercase hex, two characters per byte.
 */
package numbers

object UnsignedUtils {
    private val HEX = "0123456789abcdef".toByteArray()

    // Byte 0 is the most significant byte of value.
    fun writeHexDigits(value: Long, dst: ByteArray, dstOffset: Int, startByte: Int, endByte: Int) {
        var o = dstOffset
        for (i in startByte until endByte) {
            // Byte i sits 56 - 8i bits up, and only its low 8 bits are used: 0x0A00000000000000
            // with bytes 0 until 2 writes 0a00.
            val b = (value ushr (56 - 8 * i)).toInt()
            dst[o++] = HEX[b shr 4 and 15]
            dst[o++] = HEX[b and 15]
        }
    }
}
