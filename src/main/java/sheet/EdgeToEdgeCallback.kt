/*
 * Pairs a bottom sheet with its insets; the window starts null, and setWindow sets or clears it.
 */
package sheet

import android.view.View
import android.view.Window
import insets.InsetsCompat

class EdgeToEdgeCallback(@JvmField val bottomSheet: View, @JvmField val insets: InsetsCompat) {
    @JvmField
    var window: Window? = null

    fun setWindow(window: Window?) {
        this.window = window
    }
}
