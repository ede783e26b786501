/*
 * Turns a colour-primaries code into a colour-space value; codes 4 to 7 all map to 2, and unlisted
 * codes map to -1.
 */
package video

object ColorInfoUtil {
    /** ISO/IEC 23091-2 colour primaries to a colour space: 1 BT709, 2 BT601, 6 BT2020, -1 unknown. */
    @JvmStatic
    fun colorSpaceFromPrimaries(primaries: Int): Int = when (primaries) {
        1 -> 1
        4, 5, 6, 7 -> 2
        9 -> 6
        else -> -1
    }
}
