/*
 * Exposes a mutable, string-keyed HashMap whose values may be null.
 */
package collect

class MapBuilder {
    @JvmField
    val entries = HashMap<String, Any?>()
}
