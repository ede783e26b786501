/*
 * A callback that receives one int value for each event.
 */
package state

interface StateListener {
    fun onIntEvent(value: Int)
}
