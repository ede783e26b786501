/*
 * Waits for the timeOutInMillis argument on a main-thread handler, then opens home with no URL,
 * true as the second argument and false as the last.
 */
package fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity

// Shown on a resume while config and ads reload; then home, through an interstitial when one is ready.
class FragmentReloadApp : Fragment(R.layout.fragment_loading) {
    private val handler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        handler.postDelayed({
            (activity as MainActivity).openHomeFragment("", true, false)
        }, arguments.getLong("timeOutInMillis"))
    }

    override fun onDestroyView() {
        // Clearing pending posts keeps the delayed navigation from running after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
