package sheet

import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout

class SheetDialog(context: Context) : Dialog(context) {
    @JvmField
    val bottomSheet = FrameLayout(context)

    @JvmField
    val behavior = SheetBehavior()

    @JvmField
    var edgeToEdgeCallback: EdgeToEdgeCallback? = null
}
