/*
 * readUnsignedInt reads four bytes big-endian from position and advances position by four.
 */
package mkv

/** Bytes with a limit (how many are valid) and a read position. */
class ScratchBuffer(size: Int) {
    @JvmField var data = ByteArray(size)
    @JvmField var limit = 0
    private var position = 0

    /**
     * When more room is needed, reset swaps in a new zeroed array, so earlier bytes are dropped;
     * position returns to 0.
     */
    fun reset(limit: Int) {
        if (data.size < limit) data = ByteArray(limit)
        this.limit = limit
        position = 0
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun readUnsignedInt(): Long {
        var value = 0L
        // Bytes 00 00 01 02 give 258.
        repeat(4) { value = (value shl 8) or (data[position++].toLong() and 0xff) }
        return value
    }
}
