/*
 * A functional interface whose one method receives a Display, so a lambda can implement it.
 */
package display

import android.view.Display

fun interface DisplayListener {
    fun onDisplayChanged(display: Display)
}
