/*
 * A single-method interface: swipeOut receives a View and answers with a Boolean.
 */
package accessibility

import android.view.View

interface Callback {
    fun swipeOut(view: View): Boolean
}
