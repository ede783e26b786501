/*
 * Reads single bytes and unsigned 16-bit values from a source, and skips ahead by a count.
 */
package imaging

interface ByteReader {
    fun readByte(): Short

    fun readUnsignedShort(): Int

    fun skip(count: Long): Long
}
