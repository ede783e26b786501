/*
 * When run, kind 6 logs a version_upgrade analytics event with no parameters through AdsManager;
 * any other kind does nothing.
 */
package delayed

import ads.AdsManager
import com.video.downloader.activity.MainActivity

class VersionUpgradeRunnable(val activity: MainActivity, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            // Upgrades from the old versions are counted.
            6 -> AdsManager.onEvent(activity, "version_upgrade", null)
        }
    }
}
