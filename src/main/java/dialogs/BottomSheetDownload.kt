/*
 * Shows a sheet for one media, and tapping anywhere on it either starts the download or opens the
 * shop. The free allowance compares DownloadTracker's daily count with remote config's
 * free_daily_download, and the host must be MainActivity for the cast to succeed.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import config.RemoteConfigManager
import media.MediaInfo
import sheet.SheetDialog
import stats.DownloadTracker

// Offers the media found at a link; MainActivity.startDownload dismisses it.
class BottomSheetDownload(private val mediaInfo: MediaInfo) : DialogFragment(R.layout.bottom_sheet_download) {
    /**
     * The dialog is a SheetDialog built on the hosting activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = SheetDialog(activity)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            val main = activity as MainActivity
            // Once the free downloads of the day are used up, only premium users download; others
            // are offered the shop.
            val limitReached =
                DownloadTracker.dailyDownloadCount >= RemoteConfigManager.getLong("free_daily_download")
            // With a limit of 3 and 3 downloads already made, the shop opens unless the user is
            // premium; != true treats a missing billing manager as not premium.
            if (limitReached && main.billingManager?.isPremium() != true) {
                main.openShop(mediaInfo)
            } else {
                main.startDownload(mediaInfo, true)
            }
        }
    }
}
