/*
 * The cast throws ClassCastException at construction when the root view is not a FrameLayout.
 */
package databinding

import android.view.View
import android.widget.FrameLayout

// Binding of activity_main, whose root is the container every screen is shown in.
class ActivityMainBinding(root: View) {
    @JvmField val container = root as FrameLayout
}
