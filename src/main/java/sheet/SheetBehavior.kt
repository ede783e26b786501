/*
 * Holds a list of edge-to-edge callbacks, whose entries may be null.
 */
package sheet

class SheetBehavior {
    @JvmField
    val callbacks = ArrayList<EdgeToEdgeCallback?>()
}
