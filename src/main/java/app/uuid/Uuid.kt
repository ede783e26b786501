package app.uuid

import numbers.UnsignedUtils
import text.HexFormatter
import java.io.Serializable

class Uuid(
    internal val mostSignificantBits: Long,
    internal val leastSignificantBits: Long
) : Comparable<Uuid>, Serializable {

    override fun compareTo(other: Uuid): Int {
        if (this.mostSignificantBits != other.mostSignificantBits) {
            // Both halves compare as unsigned, so 0x8000000000000000 sorts after
            // 0x7FFFFFFFFFFFFFFF instead of before it as a signed Long would.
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
        // Folds both halves into one Long. Values whose halves are swapped get the same hash.
        return (this.mostSignificantBits xor this.leastSignificantBits).hashCode()
    }

    // Writes the 8-4-4-4-12 hex layout with dashes at 8, 13, 18 and 23.
    override fun toString(): String {
        // 36 bytes hold 32 hex digits plus 4 dashes.
        val bArr = ByteArray(36)
        val highBits = this.mostSignificantBits
        UnsignedUtils.writeHexDigits(highBits, bArr, 0, 0, 4)
        // 45 is the ASCII code for '-'.
        bArr[8] = 45
        UnsignedUtils.writeHexDigits(highBits, bArr, 9, 4, 6)
        bArr[13] = 45
        UnsignedUtils.writeHexDigits(highBits, bArr, 14, 6, 8)
        bArr[18] = 45
        val lowBits = this.leastSignificantBits
        UnsignedUtils.writeHexDigits(lowBits, bArr, 19, 0, 2)
        bArr[23] = 45
        UnsignedUtils.writeHexDigits(lowBits, bArr, 24, 2, 8)
        return HexFormatter.bytesToString(bArr)
    }

    companion object {
        val NIL: Uuid = Uuid(0L, 0L)
    }
}
