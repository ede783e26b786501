/*
 * Tapping anywhere starts the purchase flow through the host MainActivity's billing manager, if it
 * has one, and then dismisses the dialog.
 */
package dialogs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity

class DialogShop : DialogFragment(R.layout.dialog_shop) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            (activity as MainActivity).billingManager?.openPurchaseFlow(activity)
            dismiss()
        }
    }
}
