/*
 * Opens the main activity with a shared link and clicks the home download sheet. On Wi-Fi the
 * click queues the download at once; on cellular it queues only after a confirmation dialog, and
 * the daily count rises once per download. The sheet's dialog is also checked to keep a single
 * edge-to-edge callback. Counts come from the application-wide manager and counter, so the checks
 * compare against their values from before the clicks.
 */
package download

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.WindowInsets
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import dialogs.BottomSheetDownload
import media.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.AppPrefs
import sheet.SheetDialog
import stats.DownloadTracker

@RunWith(RobolectricTestRunner::class)
class StartDownloadTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun network(act: MainActivity, transport: Int) {
        val cm = act.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network a single transport type; it is set before each click because it
        // decides whether the sheet asks first.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, shadowOf(ShadowNetworkCapabilities.newInstance()).addTransportType(transport))
    }

    @Test
    fun homeSheetEnqueuesOnWifiAsksOnCellular() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = c.get()
        val items = VideoDownloaderApplication.instance.downloadManager.downloadItems
        val fm = act.supportFragmentManager
        val count = DownloadTracker.dailyDownloadCount
        // A shared link opens home, which offers it in the download sheet.
        fun sheet(): BottomSheetDownload {
            c.newIntent(Intent().putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:0/v"))
            idle()
            return fm.findFragmentByTag("BottomSheetDownload") as BottomSheetDownload
        }
        network(act, NetworkCapabilities.TRANSPORT_WIFI)
        val first = sheet()
        // The sheet's window insets replace its edge-to-edge callback each time.
        val dialog = first.dialog as SheetDialog
        // These are two separate objects, so the check can tell that the second dispatch is the
        // one kept.
        val insets = List(2) { WindowInsets(WindowInsets.Builder().build()) }
        insets.forEach { dialog.window!!.decorView.dispatchApplyWindowInsets(it) }
        val callback = dialog.edgeToEdgeCallback!!
        assertSame(insets[1], callback.insets.insets)
        assertEquals(listOf(callback), dialog.behavior.callbacks)
        assertSame(dialog.window, callback.window)
        first.view!!.performClick()
        idle()
        assertEquals(1, items.value.size)
        // On Wi-Fi the click enqueues the item and removes the sheet.
        assertEquals(null, fm.findFragmentByTag("BottomSheetDownload"))

        network(act, NetworkCapabilities.TRANSPORT_CELLULAR)
        sheet().view!!.performClick()
        idle()
        // On cellular the click only shows the confirmation dialog; clicking the dialog enqueues
        // the second item.
        assertEquals(1, items.value.size)
        fm.findFragmentByTag("DialogDownloadWithCellular")!!.view!!.performClick()
        idle()
        assertEquals(2, items.value.size)
        assertEquals(count + 2, AppPrefs.preferences.getLong("daily_download_count", 0))

        act.finish()
        // Once the activity is finishing, startDownload must not count a download.
        act.startDownload(MediaInfo("m", "mp4", listOf("http://127.0.0.1:0/v")), false)
        assertEquals(count + 2, DownloadTracker.dailyDownloadCount)
    }
}
