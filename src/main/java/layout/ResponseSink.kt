/*
 * Getters for one view state's size, start and end padding, and layout params.
 */
package layout

import android.view.ViewGroup

// The size a view takes in one state (e.g. a collapsed button).
interface ResponseSink {
    fun getWidth(): Int

    fun getHeight(): Int

    fun getPaddingStart(): Int

    fun getPaddingEnd(): Int

    fun getLayoutParams(): ViewGroup.LayoutParams
}
