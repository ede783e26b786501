/*
 * Tapping anywhere on the popup finishes the hosting activity, which closes the screen the popup
 * was shown over.
 */
package dialogs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R

class PopupConfirmQuit : DialogFragment(R.layout.popup_confirm_quit) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener { activity.finish() }
    }
}
