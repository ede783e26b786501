/*
 * Shows the loading layout and, once the timeOutInMillis argument has elapsed, hands navigation to
 * MainActivity. A returning user goes home with any downloadUrl argument, and with an interstitial
 * if show_inters_after_loading is set. A first open goes to language selection, else to the
 * tutorial, else home, as remote config allows. The delay runs on a main-thread handler that the
 * view's teardown clears.
 */
package fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import config.RemoteConfigManager

class FragmentLoading : Fragment(R.layout.fragment_loading) {
    private val handler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        handler.postDelayed({
            val main = activity as MainActivity
            when {
                !args.getBoolean("isFirstOpen") -> main.openHomeFragment(
                    args.getString("downloadUrl", ""),
                    RemoteConfigManager.getBoolean("show_inters_after_loading"),
                    false,
                )
                RemoteConfigManager.getBoolean("show_select_language_at_first_open") ->
                    main.openLanguageSelection(false, true)
                RemoteConfigManager.getBoolean("show_tut_at_first_open") -> main.openTutorialFragment(0L, true)
                else -> main.openHomeFragment("", false, true)
            }
        }, args.getLong("timeOutInMillis"))
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
