/*
 * A dialog whose whole view is a single tap target: tapping runs the supplied action first and
 * then dismisses the dialog.
 */
package dialogs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R
import media.MediaInfo

class DialogDownloadWithCellular(
    val mediaInfo: MediaInfo,
    private val action: () -> Unit,
) : DialogFragment(R.layout.dialog_download_with_cellular) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            action()
            dismiss()
        }
    }
}
