package dialogs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import media.MediaInfo

// Offers the media found at a link; MainActivity.startDownload dismisses it.
class BottomSheetDownload(private val mediaInfo: MediaInfo) : DialogFragment(R.layout.bottom_sheet_download) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener { (activity as MainActivity).startDownload(mediaInfo, true) }
    }
}
