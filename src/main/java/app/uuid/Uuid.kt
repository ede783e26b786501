/*
 * Holds a 128-bit identifier as two Longs. Ordering compares the high word first, and both words
 * as unsigned values. Equality needs both words to match, and toString writes the words as dashed
 * hex text.
 */
package app.uuid

import numbers.UnsignedUtils
import text.HexFormatter
import java.io.Serializable

class Uuid(
    internal val mostSignificantBits: Long,
    internal val leastSignificantBits: Long
) : Comparable<Uuid>, Serializable {

    override fun compareTo(other: Uuid): Int {
        // The unsigned comparison puts values with the top bit set last. For example, -1L (all
        // ones) sorts after 1L.
        if (this.mostSignificantBits != other.mostSignificantBits) {
            return compareValues(
                this.mostSignificantBits.toULong(),
                other.mostSignificantBits.toULong()
            )
        }
        return compareValues(
            this.leastSignificantBits.toULong(),
            other.leastSignificantBits.toULong()
        )
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Uuid && other.mostSignificantBits == this.mostSignificantBits && other.leastSignificantBits == this.leastSignificantBits
    }

    override fun hashCode(): Int {
        // Both words are folded with xor. Equal words cancel, so any Uuid with two equal words
        // hashes to 0.
        return (this.mostSignificantBits xor this.leastSignificantBits).hashCode()
    }

    // Writes the 8-4-4-4-12 hex layout with dashes at 8, 13, 18 and 23.
    override fun toString(): String {
        // The output is 36 bytes: 32 hex digits and 4 dashes.
        val bytes = ByteArray(36)
        val highBits = this.mostSignificantBits
        UnsignedUtils.writeHexDigits(highBits, bytes, 0, 0, 4)
        bytes[8] = 45
        UnsignedUtils.writeHexDigits(highBits, bytes, 9, 4, 6)
        bytes[13] = 45
        UnsignedUtils.writeHexDigits(highBits, bytes, 14, 6, 8)
        bytes[18] = 45
        val lowBits = this.leastSignificantBits
        UnsignedUtils.writeHexDigits(lowBits, bytes, 19, 0, 2)
        bytes[23] = 45
        UnsignedUtils.writeHexDigits(lowBits, bytes, 24, 2, 8)
        return HexFormatter.bytesToString(bytes)
    }

    companion object {
        val NIL: Uuid = Uuid(0L, 0L)
    }
}
