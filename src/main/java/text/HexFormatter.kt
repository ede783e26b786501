/*
 * Turns a byte array into a String by decoding it as US-ASCII.
 */
package text

object HexFormatter {
    fun bytesToString(bytes: ByteArray): String = String(bytes, Charsets.US_ASCII)
}
