/*
 * Exercises MainActivity's services: download links from push messages and share intents, the
 * rating prompt, the shop and billing once the free daily limit is used up, reload after idle
 * time, the notification permission and preference, remote-config defaults, and recreation from
 * settings with downloads kept. launch pins the previous version to the current one and adds a
 * config observer with a zero splash timeout plus the test's extra values, so every start lands on
 * home at once. reset clears observers, restores the fallback and clears the idle timer so tests
 * do not affect each other.
 */
package com.video.downloader.services

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.video.downloader.R
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import config.RemoteConfigManager
import config.RemoteConfigObserver
import handlers.PurchaseCheckCallback
import idle.IdleTimeout
import media.MediaInfo
import mediatask.DownloadMediaTask
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import prefs.AppPrefs
import registry.ObserverRegistry
import review.RatingDialog
import settings.PreferenceStore
import stats.DownloadTracker

@RunWith(RobolectricTestRunner::class)
class MainActivityServicesTest {

    /**
     * Runs the work posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // A later open that goes home at once.
    private fun launch(vararg config: Pair<String, Any>, intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> {
        // Matches the stored version code, so the launch is not an upgrade.
        AppPrefs.prevVersionCode = 30
        // The caller's pairs come after the zero timeout; mapOf keeps the last value for a
        // repeated key, so a caller can override it.
        ObserverRegistry.observers.add(RemoteConfigObserver { mapOf("splash_screen_timeout_secs" to 0, *config) })
        val c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // Lets posted navigation run, so home is on top when the controller is returned.
        idle()
        return c
    }

    @After
    fun reset() {
        ObserverRegistry.observers.clear()
        ObserverRegistry.fallbackObserver = RemoteConfigObserver { emptyMap() }
        IdleTimeout.backgroundTime = null
    }

    @Test
    fun links() {
        // vids holds a JSON list of three links, while bad is malformed JSON.
        val c = launch("vids" to "[\"u0\",\"u1\",\"u2\"]", "bad" to "[u0")
        val a = c.get()
        // Builds an intent carrying a message-id extra, as push messages do, and returns the link
        // the activity takes from it.
        fun fcm(key: String, value: String) =
            a.getDownloadUrlFromIntent(Intent().putExtra("google.message_id", "m").putExtra(key, value))
        // A direct download-url extra is returned as it is.
        assertEquals("https://d", fcm("gid.download_url", "https://d"))
        // The stored rotation index 2 makes the next pick u2, after which it wraps round to u0 and
        // u1.
        a.getSharedPreferences("video_rotation_store", 0).edit().putInt("vids", 2).commit()
        assertEquals(listOf("u2", "u0", "u1"), List(3) { fcm("gid.key_get_videos", "vids") })
        // Malformed JSON, or a key with no config value, gives an empty string.
        assertEquals("", fcm("gid.key_get_videos", "bad"))
        assertEquals("", fcm("gid.key_get_videos", "unset"))
        // Share text is used directly as the link.
        assertEquals("https://t", a.getDownloadUrlFromIntent(Intent().putExtra(Intent.EXTRA_TEXT, "https://t")))
        // A new intent to the running activity ends up in home's downloadUrl argument.
        c.newIntent(Intent().putExtra(Intent.EXTRA_TEXT, "https://n"))
        idle()
        assertEquals("https://n", a.fragmentManager.findFragmentByTag("FragmentHome").arguments.getString("downloadUrl"))
    }

    @Test
    fun ratingPromptOnBackFromHome() {
        // The open count is 1 before the first launch here.
        AppPrefs.appOpenCount = 1
        val a = launch().get()
        // Logs one started download, which counts towards the prompt.
        DownloadTracker.logMediaEvent("download_link_start", "k", "video", null)
        // The first back from home finishes the activity with no prompt.
        a.handleBackPress()
        assertTrue(a.isFinishing)
        // After a second launch and another started download, back shows the rating dialog instead
        // of finishing.
        val b = launch().get()
        DownloadTracker.logMediaEvent("download_link_start", "k", "video", null)
        b.handleBackPress()
        idle()
        assertTrue(b.supportFragmentManager.findFragmentByTag("FragmentRating") is RatingDialog)
        assertFalse(b.isFinishing)
        // The time of asking is kept both in AppPrefs and in the preference file.
        assertTrue(AppPrefs.lastAskRatingTime > 0L)
        assertEquals(AppPrefs.lastAskRatingTime, AppPrefs.preferences.getLong("last_ask_rating_time", 0L))
        // Back with the dialog open finishes the activity.
        b.handleBackPress()
        assertTrue(b.isFinishing)
    }

    @Test
    fun shopAtDailyLimitThenPremiumStart() {
        val link = Intent().putExtra(Intent.EXTRA_TEXT, "https://m")
        // A free quota of zero with a shared link means the first tap is already over the limit.
        val a = launch("shop_product_ids" to "premium_lifetime,other", "free_daily_download" to 0, intent = link).get()
        val billing = a.billingManager!!
        val fm = a.supportFragmentManager
        // The free downloads are used up, so the sheet's button opens the shop.
        val tap = { fm.findFragmentByTag("BottomSheetDownload")!!.view!!.performClick() }
        tap()
        // With no product details yet, the tap shows a toast and keeps the media info for later.
        assertEquals(a.getString(0x7f130163), ShadowToast.getTextOfLatestToast())
        // The pending media info keeps the shared link as its key.
        assertEquals("https://m", a.pendingMediaInfo!!.mediaKey)
        // Adds the product that later taps can load details for.
        billing.billingClient.products.add(ProductDetails("premium_lifetime"))
        tap()
        idle()
        tap()
        idle()
        // Buying from the shop with no store available names the product in a toast.
        fm.findFragmentByTag("DialogShop")!!.view!!.performClick()
        assertEquals("No store to buy premium_lifetime", ShadowToast.getTextOfLatestToast())
        // Swapping the product and clearing the cached details makes the next taps fetch the new
        // one.
        billing.billingClient.products[0] = ProductDetails("other")
        billing.productDetails.value = null
        tap()
        idle()
        tap()
        // The new product id now appears in the failure toast.
        assertEquals("No store to buy other", ShadowToast.getTextOfLatestToast())
        // Nothing was queued for download, and the user is not premium.
        assertTrue(VideoDownloaderApplication.instance.downloadManager.downloadItems.value.isEmpty())
        assertFalse(billing.isPremium())

        // The store reports a purchase: the next start skips the loading screen.
        billing.billingClient.purchases.add(Purchase(Purchase.PurchaseState.PURCHASED))
        // checkPurchases finds the PURCHASED entry.
        billing.checkPurchases(a, PurchaseCheckCallback(0, billing, a))
        idle()
        // Clearing observers removes the zero timeout, so only the purchase can explain skipping
        // the loading screen.
        ObserverRegistry.observers.clear()
        assertEquals(listOf("FragmentHome"), Robolectric.buildActivity(MainActivity::class.java).setup().get().navigationStack)
    }

    @Test
    fun resume() {
        // Sets a reload idle time of 1 and a resumed-interstitial time of 3.
        val c = launch("reload_app_when_idle_time" to 1L, "time_reload_show_inters_resumed" to 3L)
        val a = c.get()
        // In the background for that long, by the wall clock that IdleTimeout reads.
        fun back(millis: Long) {
            c.pause().stop()
            // Real sleep is needed because IdleTimeout reads the wall clock, which the shadow
            // looper does not move.
            Thread.sleep(millis)
        }
        fun reloadArgs() = a.fragmentManager.findFragmentByTag("FragmentReloadApp")?.arguments
        back(1000L)
        c.restart().resume()
        // After 1 s away, the reload screen waits at most 5 s and need not run out its timeout.
        assertEquals(5000L, reloadArgs()!!.getLong("timeOutInMillis"))
        assertFalse(reloadArgs()!!.getBoolean("waitForTimeout"))
        back(0L)
        c.restart().resume()
        // A quick return gives reload arguments of 3 s that must wait out their timeout.
        assertEquals(3000L, reloadArgs()!!.getLong("timeOutInMillis"))
        assertTrue(reloadArgs()!!.getBoolean("waitForTimeout"))
        back(1000L)
        // With a new link pending, a long absence still ends with home on top.
        c.newIntent(Intent().putExtra(Intent.EXTRA_TEXT, "https://n"))
        c.restart().resume()
        assertEquals("FragmentHome", a.navigationStack.last())
    }

    @Test
    fun notificationPreference() {
        val c = launch()
        val a = c.get()
        val prefs = PreferenceStore.of(a)
        // Notifications are off: once the config is ready, the next resume asks for the permission.
        assertTrue(a.notificationPermissionPending.get())
        // The pending request is made on resume, with request code 1001.
        c.pause().resume()
        assertEquals(1001, shadowOf(a).lastRequestedPermission.requestCode)
        assertFalse(a.notificationPermissionPending.get())
        // The preference stays off until the permission is granted.
        assertFalse(prefs.getBoolean("pref_noti5_download", true))
        // A denial (-1) leaves the preference off; a grant (0) turns it on.
        a.onRequestPermissionsResult(1001, arrayOf(POST_NOTIFICATIONS), intArrayOf(-1))
        assertFalse(prefs.getBoolean("pref_noti5_download", true))
        a.onRequestPermissionsResult(1001, arrayOf(POST_NOTIFICATIONS), intArrayOf(0))
        assertTrue(prefs.getBoolean("pref_noti5_download", false))
        // With the permission already granted, a new launch turns the preference back on.
        prefs.edit().putBoolean("pref_noti5_download", false).commit()
        shadowOf(a.application).grantPermissions(POST_NOTIFICATIONS)
        launch()
        assertTrue(prefs.getBoolean("pref_noti5_download", false))
    }

    @Test
    fun remoteConfigDefaultsAndFetch() {
        // The fallback's 7 wins over the launch observer's 3 for free_daily_download.
        ObserverRegistry.fallbackObserver = RemoteConfigObserver { mapOf("free_daily_download" to 7) }
        val a = launch("free_daily_download" to 3, "enabled_inters_ads" to false, "privacy_url" to "https://p").get()
        assertEquals(7L, RemoteConfigManager.getLong("free_daily_download"))
        // A value set only by the launch observer applies; keys that neither observer sets fall
        // back to defaults.
        assertFalse(RemoteConfigManager.getBoolean("enabled_inters_ads"))
        assertTrue(RemoteConfigManager.getBoolean("enabled_app_open_ads"))
        assertEquals("https://p", RemoteConfigManager.getString("privacy_url"))
        assertEquals("premium_lifetime", RemoteConfigManager.getString("shop_product_ids"))
        assertTrue(RemoteConfigManager.getBoolean("show_tut_at_first_open"))
        // The fetch completed the task the billing and startup listeners wait on.
        assertEquals(emptyList<ProductDetails>(), a.billingManager!!.productDetails.value)
        assertTrue(a.notificationPermissionPending.get())
    }

    @Test
    fun settingsRecreateKeepsDownloads() {
        val c = launch()
        val a = c.get()
        val dm = VideoDownloaderApplication.instance.downloadManager
        // One pending task, registered both as a visible item and in the queue.
        val task = DownloadMediaTask(MediaInfo("k", "video", listOf("https://m")), dm, a.filesDir)
        dm.downloadItems.value = listOf(task)
        dm.downloadQueue.add(task)
        fun MainActivity.screen() = fragmentManager.findFragmentById(contentContainer!!.id).view!!
        // Opens settings from home.
        a.screen().findViewById<View>(R.id.settings)!!.performClick()
        // The dark-mode switch recreates the activity in the new mode.
        a.screen().findViewById<View>(R.id.dark_mode)!!.performClick()
        // Recreation is posted, so the looper must run.
        idle()
        val b = c.get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, b.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // The old activity's billing connection is closed.
        assertEquals(BillingClient.ConnectionState.CLOSED, a.billingManager!!.billingClient.connectionState)
        // The downloads survive recreation, and keepStateOnDestroy is cleared again afterwards.
        assertEquals(listOf(task), dm.downloadItems.value)
        assertFalse(dm.keepStateOnDestroy.get())
        b.handleBackPress()
        b.screen().findViewById<View>(R.id.history)!!.performClick()
        // History lists the task by its key and state.
        assertEquals("k  PENDING", (b.screen() as ListView).adapter.getItem(0))
        // A real destroy, not a recreation, clears both the items and the queue.
        c.pause().stop().destroy()
        assertTrue(dm.downloadItems.value.isEmpty())
        assertTrue(dm.downloadQueue.isEmpty())
    }
}
