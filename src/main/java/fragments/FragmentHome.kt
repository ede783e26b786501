/*
 * The home screen: it shows the incoming link and opens history or settings through
 * MainActivity.showFragmentAfterAd. A non-empty downloadUrl argument offers its media in a
 * download sheet right away.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import dialogs.BottomSheetDownload
import media.MediaInfo

class FragmentHome : Fragment(R.layout.fragment_home) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val main = activity as MainActivity
        // A missing downloadUrl reads as empty, and then no sheet opens.
        val downloadUrl = arguments.getString("downloadUrl", "")
        // The !! throws if the layout has no view with this id.
        view.findViewById<TextView>(R.id.link)!!.text = downloadUrl
        view.findViewById<View>(R.id.history)!!.setOnClickListener {
            main.showFragmentAfterAd(FragmentDownloadedHistory(), "FragmentDownloadedHistory")
        }
        view.findViewById<View>(R.id.settings)!!.setOnClickListener {
            main.showFragmentAfterAd(FragmentSettings(), "FragmentSettings")
        }
        if (downloadUrl.isNotEmpty()) {
            // Finding the media behind a page link needs an outside service that isn't here, so the
            // link itself is the media's one URL.
            val media = MediaInfo(downloadUrl, "video", listOf(downloadUrl))
            // The sheet opens on every view creation while the argument is set, for example when
            // the user comes back to this screen.
            BottomSheetDownload(media).show(main.supportFragmentManager, "BottomSheetDownload")
        }
    }
}
