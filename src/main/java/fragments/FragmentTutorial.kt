/*
 * A tap anywhere on the tutorial view opens home with no URL, shows an interstitial if
 * show_inters_after_first_tut is set, and passes on the isFirstOpen argument.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import config.RemoteConfigManager

class FragmentTutorial : Fragment(R.layout.fragment_tutorial) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            (activity as MainActivity).openHomeFragment(
                "",
                RemoteConfigManager.getBoolean("show_inters_after_first_tut"),
                arguments.getBoolean("isFirstOpen"),
            )
        }
    }
}
