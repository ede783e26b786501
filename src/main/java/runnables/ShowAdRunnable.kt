/*
 * Kind 10 runs action through AdsManager.showInterstitial; any other kind runs it at once.
 */
package runnables

import ads.AdsManager
import com.video.downloader.activity.MainActivity

class ShowAdRunnable(val kind: Int, val activity: MainActivity, val action: () -> Unit) : Runnable {

    override fun run() {
        when (kind) {
            10 -> AdsManager.showInterstitial(activity, action)
            else -> action()
        }
    }
}
