/*
 * One-method interface; the implementation in the tests passes the default display to the
 * listener.
 */
package video

import display.DisplayListener

interface DisplayHelper {
    fun applyDefaultDisplay(listener: DisplayListener)
}
