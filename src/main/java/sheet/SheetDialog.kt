/*
 * A dialog holding a sheet container, its behavior and an optional edge-to-edge callback. Every
 * window-insets change passes through a MultiTypeListener built on this dialog.
 */
package sheet

import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import app.download.media.MultiTypeListener
import insets.InsetsCompat

class SheetDialog(context: Context) : Dialog(context) {
    @JvmField
    val bottomSheet = FrameLayout(context)

    @JvmField
    val behavior = SheetBehavior()

    @JvmField
    var edgeToEdgeCallback: EdgeToEdgeCallback? = null

    init {
        // Each insets change the window receives rebuilds the sheet's edge-to-edge callback.
        val listener = MultiTypeListener(this, 0)
        // The insets that the listener returns become the result the platform receives.
        window!!.decorView.setOnApplyWindowInsetsListener { view, insets ->
            listener.onApplyWindowInsets(view, InsetsCompat(insets)).insets
        }
    }
}
