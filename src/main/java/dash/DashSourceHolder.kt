/*
 * Pairs a read-only source property with a callback method that takes no arguments.
 */
package dash

// What waits for the server time: the DASH source and the step that runs once the offset is known.
interface DashSourceHolder {
    val source: DashSource

    fun onTimeResolved()
}
