package download

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import dialogs.BottomSheetDownload
import media.MediaInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import prefs.AppPrefs
import stats.DownloadTracker

@RunWith(RobolectricTestRunner::class)
class StartDownloadTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun network(act: MainActivity, transport: Int) {
        val cm = act.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, shadowOf(ShadowNetworkCapabilities.newInstance()).addTransportType(transport))
    }

    @Test
    fun enqueuesOnWifiAsksOnCellular() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val items = VideoDownloaderApplication.instance.downloadManager.downloadItems
        val fm = act.supportFragmentManager
        val count = DownloadTracker.dailyDownloadCount
        val media = MediaInfo("m", "mp4", listOf("http://127.0.0.1:0/v"))
        network(act, NetworkCapabilities.TRANSPORT_WIFI)
        BottomSheetDownload(media).show(fm, "BottomSheetDownload")
        idle()
        act.startDownload(media, true)
        idle()
        assertEquals(1, items.value.size)
        assertEquals(null, fm.findFragmentByTag("BottomSheetDownload"))

        network(act, NetworkCapabilities.TRANSPORT_CELLULAR)
        act.startDownload(media, false)
        idle()
        assertEquals(1, items.value.size)
        fm.findFragmentByTag("DialogDownloadWithCellular")!!.view!!.performClick()
        idle()
        assertEquals(2, items.value.size)
        assertEquals(count + 2, AppPrefs.preferences.getLong("daily_download_count", 0))

        act.finish()
        act.startDownload(media, false)
        assertEquals(count + 2, DownloadTracker.dailyDownloadCount)
    }
}
