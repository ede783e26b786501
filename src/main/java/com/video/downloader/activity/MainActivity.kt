/*
 * Runs the app's main screen host. onCreate applies the stored theme, night mode and language
 * before inflating the layout, then starts consent, remote config, ads and billing, and picks the
 * first screen from whether a language or a previous version code was saved. Screens are swapped
 * through showFragmentAfterAd, which may run an interstitial first, while navigationStack holds
 * the tag names that handleBackPress reads to pick the previous screen or exit. onResume replaces
 * the current screen with FragmentReloadApp when IdleTimeout reports a return from the background
 * that should reload. Download links come from FCM extras or shared text through
 * getDownloadUrlFromIntent, reach FragmentHome as an argument, and are queued by startDownload,
 * with a prompt first when on cellular data.
 */
package com.video.downloader.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.android.billingclient.api.BillingClient
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.remoteConfig
import com.video.downloader.R
import com.video.downloader.VideoDownloaderApplication

import ads.AdsManager
import billing.BillingManager
import callbacks.AdsListener
import config.RemoteConfigManager
import config.RemoteConfigRefreshWorker
import config.RemoteConfigObserver
import connection.BillingConnectionListener
import consent.ConsentFailureListener
import consent.ConsentManager
import databinding.ActivityMainBinding
import delayed.VersionUpgradeRunnable
import dialogs.BottomSheetDownload
import dialogs.DialogDownloadWithCellular
import dialogs.DialogShop
import dialogs.PopupConfirmQuit
import download.DownloadConfig
import download.MediaDownloadManager
import fragments.FragmentDownloadedHistory
import fragments.FragmentHome
import fragments.FragmentLoading
import fragments.FragmentReloadApp
import fragments.FragmentSettings
import fragments.FragmentTutorial
import fragments.SelectLanguageFragment
import handlers.ActivityScopes
import handlers.CellularDownloadAction
import handlers.MainStartupListener
import handlers.PurchaseCheckCallback
import handlers.StartupTask
import handlers.TaskSuccessListener
import idle.IdleTimeout
import listeners.DownloadsReadyListener
import listeners.TokenListener
import logging.NetworkLogger
import media.MediaInfo
import navigation.ShowFragmentAction
import notify.NotificationHelper
import prefs.AppPrefs
import rating.RatingHelper
import registry.ObserverRegistry
import remote.FetchCompleteListener
import review.RatingDialog
import runnables.ShowAdRunnable
import settings.PreferenceStore
import startup.StartupChecks
import stats.DownloadTracker

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

import web.dialog

class MainActivity : AppCompatActivity(), AdsListener {

    /**
     * Created in onCreate and handed to the remote config observers, the connection and purchase
     * listeners and openShop; its connection is ended in onDestroy.
     */
    var billingManager: BillingManager? = null
    /**
     * Created in onCreate with the condition download_count ≥ 2; handleBackPress needs its
     * reviewInfo and conditions before offering the rating dialog.
     */
    var ratingHelper: RatingHelper? = null
    /**
     * Remembers the media that was pending when the shop was opened; this class only writes it.
     */
    var pendingMediaInfo: MediaInfo? = null
    var contentContainer: ViewGroup? = null
    /**
     * Tag names of the shown screens, most recent last; handleBackPress treats the last entry as
     * the current screen and pops it to go back.
     */
    val navigationStack = ArrayList<String>()
    /**
     * Set when the activity is recreated with FragmentSettings on top; handleRatingFallback
     * consumes it to show one toast instead of finishing.
     */
    val exitConfirmPending = AtomicBoolean(false)
    /**
     * When set, the next onResume clears it and asks for the notification permission, provided
     * NotificationHelper.config exists.
     */
    val notificationPermissionPending = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The startup task is launched in this activity's scope before the theme is applied, and
        // only when StartupChecks enables it.
        if (StartupChecks.isEnabled()) {
            ActivityScopes.launch(ActivityScopes.of(this), StartupTask(this, 0))
        }

        // 0, or any value outside 1 to 11, falls through to the default AppTheme; setTheme has to
        // run before the content view is set below, or the layout is inflated with the old theme.
        val themeColorValue = PreferenceStore.of(baseContext).getInt("pref_theme_color", 0)
        // The style that matches the stored theme colour.
        val themeRes = when (themeColorValue) {
            1 -> R.style.AppTheme_Red
            2 -> R.style.AppTheme_Green
            3 -> R.style.AppTheme_Purple
            4 -> R.style.AppTheme_Orange
            5 -> R.style.AppTheme_Teal
            6 -> R.style.AppTheme_Pink
            7 -> R.style.AppTheme_Indigo
            8 -> R.style.AppTheme_Brown
            9 -> R.style.AppTheme_Cyan
            10 -> R.style.AppTheme_Grey
            11 -> R.style.AppTheme_Amber
            else -> R.style.AppTheme
        }
        setTheme(themeRes)

        // Null means no choice was ever stored; the system night flag then decides and is saved,
        // so later launches read a fixed value even if the system mode changes.
        val isDarkMode = if (PreferenceStore.of(baseContext).contains("pref_dark_mode")) {
            PreferenceStore.of(baseContext).getBoolean("pref_dark_mode", false)
        } else null

        val isSystemNightMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

        val isDark = isDarkMode ?: isSystemNightMode
        if (isDarkMode == null) {
            PreferenceStore.of(baseContext).edit().putBoolean("pref_dark_mode", isDark).apply()
        }

        // Setting the default night mode can recreate running activities, so it is done only on a
        // fresh launch and left alone when saved state is restored.
        if (savedInstanceState == null) {
            if (isDark) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
        // A null or empty code keeps the system locale; otherwise setAppLanguage updates the
        // resources before the layout is inflated, so its strings use that language.
        val currentLang = PreferenceStore.of(applicationContext).getString("pref_language_code", "")
        if (!currentLang.isNullOrEmpty()) {
            setAppLanguage(currentLang)
        }
        val contentHost: ActivityMainBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        contentContainer = contentHost.container

        // Built with the application context, so it does not hold this activity.
        billingManager = BillingManager(applicationContext)

        // MainStartupListener receives the consent result; the same listener type is attached
        // again to the config task further down.
        ConsentManager.consentInformation.requestConsentInfoUpdate(
            this,
            ConsentManager.consentRequestParams,
            MainStartupListener(this),
            ConsentFailureListener(18),
        )

        // Order is AdsManager, the billing manager, the registry's observers, then the fallback
        // observer last; it matters below, where a later observer's default beats an earlier one
        // for the same key.
        val configObservers =
            ArrayList<RemoteConfigObserver>().apply {
                add(AdsManager)
                add(billingManager!!)
            }
        configObservers.addAll(ObserverRegistry.observers)
        configObservers.add(ObserverRegistry.fallbackObserver)

        // Nested JSON default for first_tut_anim_config with delay 1000 and fade_duration 800; if
        // a put throws, the object is kept as filled so far.
        val animConfig = JSONObject()
        try {
            for ((key, value) in mapOf(Pair("delay", 1000), Pair("fade_duration", 800))) {
                animConfig.put(key, value)
            }
        } catch (e: Exception) {
        }

        // App-wide remote config defaults.
        val defaultValues: Map<String, Any> = mapOf(
            Pair("free_daily_download", 10),
            Pair("demo_video_link", "https://media.example/status/1"),
            Pair("splash_screen_timeout_secs", 5),
            Pair("show_tut_at_first_open", true),
            Pair("first_tut_anim_config", animConfig),
            Pair("show_select_language_at_first_open", true),
            Pair("reload_app_when_idle_time", 0L),
            Pair("reload_app_startup_time_secs", 5L),
            Pair("exit_confirm_popup", false),
            Pair("privacy_url", "https://privacy.example"),
            Pair("show_inters_second_screen", false),
            Pair("show_inter_click_tut_download", false),
            Pair("enabled_home_banner_ads", false),
            Pair("enabled_history_banner_ads", false),
            Pair("enabled_home_native_ads", false),
            Pair("enabled_history_native_ads", false),
            Pair("enabled_show_inters_after_player", false),
            Pair("enabled_show_app_open_after_player", false),
            Pair("show_inters_after_first_tut", false),
            Pair("time_reload_show_inters_resumed", 0L),
            Pair("native_ads_height_ratio", 0.15),
            Pair("device_height_home_banner", 9999),
            Pair("device_height_history_banner", 9999),
            Pair("disabled_media_sources", DownloadConfig.disabledMediaSources),
            Pair("show_inters_after_loading", true)
        )

        // RemoteConfigManager's list is replaced rather than appended, so a recreated activity
        // does not register the same observers twice.
        val observers = RemoteConfigManager.observers
        observers.clear()
        observers.addAll(configObservers)
        // FetchCompleteListener completes this source once the fetch (minimum interval 120
        // seconds) ends; its task later gates the billing connection listener and
        // MainStartupListener.
        val source = TaskCompletionSource<Boolean>()
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.fetch(120L).addOnCompleteListener(FetchCompleteListener(23, remoteConfig, source))
        // Each observer's defaults overwrite these before they are registered.
        val mergedDefaults = HashMap<String, Any>()
        mergedDefaults.putAll(defaultValues)
        for (observer in configObservers) {
            for ((key, value) in observer.defaultValues()) {
                mergedDefaults[key] = value
            }
        }
        remoteConfig.setDefaultsAsync(mergedDefaults.toMap())
        observers.clear()
        observers.addAll(configObservers)
        RemoteConfigManager.fetchConfig(false)
        val configTask = source.task

        // Interstitial and app-open ads are preloaded with the flag false here; onResume reloads
        // them with true after an idle timeout.
        AdsManager.loadInterstitial(false, this)
        AdsManager.loadAppOpen(false, this)
        val manager = billingManager
        if (manager != null) {
            // The connection listener receives the config task, and purchases are checked right
            // after the connection is started.
            manager.billingClient.startConnection(BillingConnectionListener(manager, configTask))
            manager.checkPurchases(this, PurchaseCheckCallback(0, manager, this))
        }
        val downloadManager = VideoDownloaderApplication.instance.downloadManager
        val previousVersionCode = AppPrefs.prevVersionCode

        // A non-empty fragment list means the fragment manager restored screens on recreation; the
        // stack is rebuilt as Home, plus Settings when it is on top, and no start screen is
        // opened.
        if (supportFragmentManager.fragments.isNotEmpty()) {
            val frags = supportFragmentManager.fragments
            val topFragment = frags.last()
            navigationStack.clear()
            navigationStack.add("FragmentHome")
            if (topFragment is FragmentSettings) {
                navigationStack.add("FragmentSettings")
                exitConfirmPending.set(true)
            }
        } else {
            // Fresh launch only: the download list's load is awaited, and the open count is raised
            // in memory and persisted; the rating prompt needs at least 2 opens.
            downloadManager.loadSource.task.addOnCompleteListener(DownloadsReadyListener(downloadManager, 4))
            val prefs = AppPrefs.preferences
            prefs.edit().putLong("app_open_count", ++AppPrefs.appOpenCount).apply()
            val hasLanguage = !currentLang.isNullOrEmpty()
            // previousVersionCode was saved by the previous launch, and 0 means none was saved.
            // With no language as well, this is treated as a first open.
            val isUpgrade = previousVersionCode != 0
            // Example: the very first launch has no language and previousVersionCode 0, so the
            // loading screen runs as a first open with a 10000 ms timeout and no link; any
            // returning user goes to the splash or to Home.
            if (hasLanguage || isUpgrade) {
                val downloadUrlFromIntent = getDownloadUrlFromIntent(intent)
                if (downloadUrlFromIntent.isNotEmpty()) {
                    IdleTimeout.openedFromLink = true
                }
                // Example: a value of 5 gives a 5000 ms splash for non-premium users; premium
                // users, or a value of 0 or less, go straight to Home without the splash ads.
                val remoteSplashSec = RemoteConfigManager.getLong("splash_screen_timeout_secs")
                if (remoteSplashSec > 0L) {
                    val billing = billingManager
                    if (billing != null && billing.isPremium()) {
                        openHomeFragment(downloadUrlFromIntent, false, false)
                    } else {
                        AdsManager.prepareSplashAds()
                        openLoadingFragment(
                            isFirstOpenApp = false,
                            timeOutInMillis = remoteSplashSec * 1000,
                            downloadUrl = downloadUrlFromIntent,
                        )
                    }
                } else {
                    openHomeFragment(downloadUrlFromIntent, false, false)
                }
            } else {
                openLoadingFragment(isFirstOpenApp = true, timeOutInMillis = 10000L, downloadUrl = "")
            }
        }

        // MainStartupListener runs again once the fetch-backed task completes.
        configTask.addOnCompleteListener(MainStartupListener(this))
        ratingHelper = RatingHelper(applicationContext, mapOf(Pair("download_count", 2)))

        val helper = ratingHelper
        // The review flow is requested only from the second open on and only while no review info
        // is held; handleBackPress offers the rating dialog only once reviewInfo is set.
        if (helper != null && helper.reviewInfo == null && AppPrefs.appOpenCount >= 2L) {
            helper.reviewManager?.requestReviewFlow()
                ?.addOnCompleteListener(TaskSuccessListener(helper, 13))
        }

        val context = baseContext
        // If the package lookup fails, 0 is used and stored, so the next launch sees no saved
        // version.
        val versionCode = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
        // A previous version code from 1 to 25 inclusive schedules VersionUpgradeRunnable on the
        // main looper one second later; 0, meaning none saved, is excluded.
        if (previousVersionCode in 1..25) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(VersionUpgradeRunnable(this, 6), 1000L)
        }
        // Must stay after every read of previousVersionCode. Storing first would lose it.
        AppPrefs.prevVersionCode = versionCode
        AppPrefs.preferences.edit().putInt("prev_app_version_code", versionCode).apply()
        // Any exception while requesting the messaging token is swallowed, so startup continues.
        try {
            val fcmToken = FirebaseMessaging.getInstance().token
            fcmToken.addOnCompleteListener(TokenListener(8))
        } catch (e: Throwable) {
        }

        // When NotificationHelper is configured, the stored download-notification preference is
        // reset on each launch to whatever NotificationHelper.isEnabled reports.
        if (NotificationHelper.config != null) {
            val desiredValue = NotificationHelper.isEnabled(baseContext)
            PreferenceStore.of(baseContext).edit().putBoolean("pref_noti5_download", desiredValue).apply()
        }
    }


    override fun onDestroy() {
        // The billing connection is ended unless it is already closed.
        val billing = billingManager
        if (billing != null) {
            val client = billing.billingClient
            if (client.connectionState != BillingClient.ConnectionState.CLOSED) {
                client.endConnection()
            }
        }
        val downloadManager = VideoDownloaderApplication.instance.downloadManager
        // Unless keepStateOnDestroy was set, the download list and queue are emptied; the flag is
        // reset on every destroy, so it covers a single destroy only.
        if (!downloadManager.keepStateOnDestroy.get()) {
            downloadManager.downloadItems.value = ArrayList<Any>()
            downloadManager.downloadQueue.clear()
        }

        downloadManager.keepStateOnDestroy.set(false)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A link arriving while the activity runs opens Home directly, without animation or ad;
        // openedFromLink keeps the next onResume from treating the return as idle.
        val urlStringFromIntent = getDownloadUrlFromIntent(intent)
        if (urlStringFromIntent.isEmpty()) {
            return
        }
        IdleTimeout.openedFromLink = true
        openHomeFragment(urlStringFromIntent, false, false)
    }

    override fun onResume() {
        dialog.getmodpc(this)
        // The refresh worker is scheduled on every resume.
        RemoteConfigRefreshWorker.schedule(this)
        super.onResume()
        // backgroundTime is non-null and positive only after a stay in the background; a resume
        // caused by a link skips both reload paths below.
        val resumedFromBackground = IdleTimeout.backgroundTime?.let { it > 0L } ?: false
        NetworkLogger.d("IdleTimeout MainActivity resume $resumedFromBackground, ${IdleTimeout.openedFromLink}")
        if (IdleTimeout.backgroundTime != null && IdleTimeout.backgroundTime!! > 0L && !IdleTimeout.openedFromLink) {
            // Expired idle: config is fetched again, ads reload, the stack is cleared and
            // FragmentReloadApp gets reload_app_startup_time_secs × 1000 without waiting; for
            // example 5 gives 5000 ms.
            if (IdleTimeout.isExpired()) {
                NetworkLogger.d("IdleTimeout reloadAppWithNewAds")
                val remoteConfig = Firebase.remoteConfig
                remoteConfig.fetch(120L)
                    .addOnCompleteListener(TaskSuccessListener(remoteConfig, 10))
                AdsManager.loadInterstitial(true, this)
                AdsManager.loadAppOpen(true, this)
                val timeOutInMillis = RemoteConfigManager.getLong("reload_app_startup_time_secs") * 1000L
                navigationStack.clear()
                val reloadFragment = FragmentReloadApp()
                val reloadArgs = Bundle()
                reloadArgs.putLong("timeOutInMillis", timeOutInMillis)
                reloadArgs.putBoolean("waitForTimeout", false)
                reloadFragment.arguments = reloadArgs
                showFragmentAfterAd(reloadFragment, "FragmentReloadApp", false)
            } else if (RemoteConfigManager.getLong("time_reload_show_inters_resumed") > 0L) {
                val timeCheckShowInters =
                    RemoteConfigManager.getLong("time_reload_show_inters_resumed") * 1000L
                navigationStack.clear()
                val reloadFragment = FragmentReloadApp()
                val reloadArgs = Bundle()
                reloadArgs.putLong("timeOutInMillis", timeCheckShowInters)
                reloadArgs.putBoolean("waitForTimeout", true)
                reloadFragment.arguments = reloadArgs
                showFragmentAfterAd(reloadFragment, "FragmentReloadApp", false)
            }
        }
        // Both values are reset on every resume, so the checks above apply to one return from the
        // background only.
        IdleTimeout.backgroundTime = null
        IdleTimeout.openedFromLink = false

        // The permission request is deferred until a resume, and is made at most once per set of
        // the flag.
        val permissionPending = notificationPermissionPending.get()
        if (permissionPending) {
            notificationPermissionPending.set(false)
            if (NotificationHelper.config != null) {
                NotificationHelper.requestPermission(this)
            }
        }
    }

    fun startDownload(mediaInfo: MediaInfo, notifyEvent: Boolean) {
        // Ignored once the activity is finishing or destroyed, because the dialogs need a live
        // fragment manager.
        if (!isDestroyed && !isFinishing) {
            val downloadManager = VideoDownloaderApplication.instance.downloadManager
            // On cellular data, the dialog's CellularDownloadAction decides whether to enqueue;
            // otherwise the media is enqueued at once, and the event is sent only when notifyEvent
            // is true.
            if (MediaDownloadManager.isUsingCellular(baseContext)) {
                DialogDownloadWithCellular(
                    mediaInfo,
                    CellularDownloadAction(downloadManager, mediaInfo, this, notifyEvent),
                ).show(supportFragmentManager, "DialogDownloadWithCellular")
            } else {
                downloadManager.enqueue(mediaInfo, false)
                if (notifyEvent) {
                    AdsManager.onEvent(this, "enqueue_download", null)
                }
            }
            // The start event and the daily count are recorded in both branches, even if the
            // cellular dialog is later declined.
            DownloadTracker.logMediaEvent("download_link_start", mediaInfo.mediaKey, mediaInfo.type, null)
            val dailyCount = ++DownloadTracker.dailyDownloadCount
            AppPrefs.preferences.edit().putLong("daily_download_count", dailyCount).apply()
            // Dismissing with state loss allowed keeps this from throwing if the state was already
            // saved.
            val bottomSheet = supportFragmentManager.findFragmentByTag("BottomSheetDownload")
            if (bottomSheet is BottomSheetDownload) {
                bottomSheet.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Returns an empty string when no link is found; FCM extras take priority over shared
     * EXTRA_TEXT.
     */
    fun getDownloadUrlFromIntent(intent: Intent?): String {
        var downloadUrl = ""
        if (intent == null || intent.extras == null) return downloadUrl

        val extras = intent.extras!!
        // The notification's data is used only when opened from an FCM notification.
        val isFromFirebaseMessage = (intent.extras
            ?.containsKey("google.message_id")) == true
        if (isFromFirebaseMessage) {
            if (extras.containsKey("gid.download_url")) {
                // The server sent the URL itself.
                downloadUrl = extras.getString("gid.download_url", "")
            } else if (extras.containsKey("gid.key_get_videos")) {
                // The server sent a remote config key, whose list of URLs is used in turn.
                val rotationKey = extras.getString("gid.key_get_videos", "")
                if (rotationKey.isNotEmpty()) {
                    val urlsJson = RemoteConfigManager.getString(rotationKey)
                    val urls: List<String> = if (urlsJson.isBlank()) {
                        emptyList()
                    } else {
                        try {
                            // A blank value or a JSON parse failure yields an empty list, which
                            // leaves the URL empty so the shared-text fallback applies.
                            val array = JSONArray(urlsJson)
                            val length = array.length()
                            val parsed = ArrayList<String>(length)
                            for (index in 0 until length) {
                                parsed.add(array.getString(index))
                            }
                            parsed
                        } catch (e: Exception) {
                            emptyList()
                        }
                    }
                    // The next index is stored per key in video_rotation_store and wraps around.
                    // Example: 3 URLs with saved index 1 returns urls[1] and stores 2; saved 2
                    // returns urls[2] and stores 0. A saved index that is past the end of a shrunk
                    // list restarts at 0.
                    if (urls.isNotEmpty()) {
                        val prefs = baseContext.getSharedPreferences("video_rotation_store", Context.MODE_PRIVATE)
                        val savedIndex = prefs.getInt(rotationKey, 0)
                        val index = if (savedIndex < urls.size) savedIndex else 0
                        downloadUrl = urls[index]
                        prefs.edit().putInt(rotationKey, (index + 1) % urls.size).apply()
                    }
                }
            }
            NetworkLogger.d(
                "getDownloadUrlFromIntent: ${extras.getString("gid.key_get_videos", "")} , $downloadUrl"
            )
        }
        // Also used for FCM intents that yielded no usable URL.
        if (downloadUrl.isEmpty()) {
            downloadUrl = intent.getStringExtra(Intent.EXTRA_TEXT) ?: ""
        }

        return downloadUrl
    }

    fun openLanguageSelection(animated: Boolean, isFirstOpenApp: Boolean) {
        // A first open clears the stack, so back is blocked on this single screen; no ad is shown
        // on a first open because showAd is !isFirstOpenApp.
        if (isFirstOpenApp) {
            navigationStack.clear()
        }
        val langFrag = SelectLanguageFragment()
        val languageArgs = Bundle()
        languageArgs.putBoolean("isFirstOpen", isFirstOpenApp)
        langFrag.arguments = languageArgs

        showFragmentAfterAd(langFrag, "SelectLanguageFragment", animated, !isFirstOpenApp)
    }

    /**
     * Uses showFragmentAfterAd's defaults, so an ad runs first when show_inters_second_screen is
     * on.
     */
    fun openTutorialFragment(timeCheckShowInters: Long = 0L, isFirstOpenApp: Boolean = true) {
        if (isFirstOpenApp) {
            navigationStack.clear()
        }
        val tutorialFragment = FragmentTutorial()
        val tutorialArgs = Bundle()
        tutorialArgs.putBoolean("isFirstOpen", isFirstOpenApp)
        tutorialArgs.putLong("timeCheckShowInters", timeCheckShowInters)
        tutorialFragment.arguments = tutorialArgs

        showFragmentAfterAd(tutorialFragment, "FragmentTutorial")
    }

    fun openLoadingFragment(
        isFirstOpenApp: Boolean,
        timeOutInMillis: Long,
        downloadUrl: String = "",
    ) {
        // The stack is always cleared, and the fragment is shown without animation, so no ad runs
        // before it.
        navigationStack.clear()
        val loadingFragment = FragmentLoading()
        val loadingArgs = Bundle()
        loadingArgs.putBoolean("isFirstOpen", isFirstOpenApp)
        loadingArgs.putLong("timeOutInMillis", timeOutInMillis)
        loadingArgs.putString("downloadUrl", downloadUrl)
        loadingFragment.arguments = loadingArgs

        showFragmentAfterAd(loadingFragment, "FragmentLoading", false)
    }

    /**
     * With products loaded, a selected product opens DialogShop and no selection goes straight to
     * the purchase flow. With none loaded, a toast is shown and the products are queried again,
     * without opening anything. A null billing manager does nothing.
     */
    fun openShop(media: MediaInfo) {
        if (!isDestroyed && !isFinishing) {
            pendingMediaInfo = media
            val billing = billingManager
            if (billing != null) {
                val products = billing.productDetails.value
                // A null product list counts the same as an empty one.
                val hasProducts = products?.isEmpty()?.not() ?: false
                if (hasProducts) {
                    if (billing.selectedProduct() != null) {
                        DialogShop().show(supportFragmentManager, "DialogShop")
                        AppPrefs.logScreen("ShopDialog")
                        return
                    }
                    billing.openPurchaseFlow(this)
                    return
                }
                try {
                    Toast.makeText(
                        baseContext,
                        R.string.no_products,
                        Toast.LENGTH_LONG,
                    ).show()
                } catch (e: Throwable) {
                }
                billing.queryProducts()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * Decides between going back a screen, offering the rating dialog at Home, and exiting through
     * the quit popup, a toast or finish.
     */
    fun handleBackPress() {
        val lastFragmentList = supportFragmentManager.fragments

        // With no fragments shown, back either asks through the quit popup or finishes, depending
        // on exit_confirm_popup.
        if (lastFragmentList.isEmpty()) {
            val confirmOnQuit = RemoteConfigManager.getBoolean("exit_confirm_popup")
            if (confirmOnQuit) {
                showQuitConfirmPopup()
            } else {
                finish()
            }
            return
        }

        // An empty stack ignores back.
        if (navigationStack.isEmpty()) return
        val top = navigationStack.last()
        // No going back while loading, or while only the first screen is left.
        if (top == "FragmentLoading" || (top in setOf("SelectLanguageFragment", "FragmentTutorial") && navigationStack.size == 1)) return

        // Example: the stack [FragmentHome, FragmentSettings] pops Settings and reopens Home
        // animated; an unknown previous tag, such as FragmentTutorial, leads to the exit path.
        if (top != "FragmentHome") {
            if (navigationStack.isNotEmpty()) {
                navigationStack.removeAt(navigationStack.lastIndex)
            }
            if (navigationStack.isNotEmpty()) {
                val previous = navigationStack.last()
                when (previous) {
                    "FragmentHome" -> {
                        openHomeFragment("", true, false)
                    }
                    "FragmentDownloadedHistory" -> {
                        val historyFragment = FragmentDownloadedHistory()
                        showFragmentAfterAd(historyFragment, previous)
                    }
                    "FragmentSettings" -> {
                        val settingsFragment = FragmentSettings()
                        showFragmentAfterAd(settingsFragment, previous, true)
                    }
                    "SelectLanguageFragment" -> {
                        // The language screen is popped as well, so back lands on Home instead of
                        // reopening language selection.
                        navigationStack.removeAt(navigationStack.lastIndex)
                        openHomeFragment("", true, false)
                    }
                    else -> {
                        val confirmOnQuit = RemoteConfigManager.getBoolean("exit_confirm_popup")
                        if (confirmOnQuit) {
                            showQuitConfirmPopup()
                        } else {
                            finish()
                        }
                    }
                }
            } else {
                val confirmOnQuit = RemoteConfigManager.getBoolean("exit_confirm_popup")
                if (confirmOnQuit) {
                    showQuitConfirmPopup()
                } else {
                    finish()
                }
            }

            return
        }

        // At Home, the rating dialog needs review info, at least 2 app opens, at least 2 calendar
        // days since the last ask, and every condition met.
        val helper = ratingHelper
        if (helper != null && helper.reviewManager != null &&
            helper.reviewInfo != null &&
            AppPrefs.appOpenCount >= 2L
        ) {
            val lastAskRatingTime = AppPrefs.lastAskRatingTime
            val currentTime = System.currentTimeMillis()
            val dayMillis = 86400000L
            // Whole days since the epoch in UTC are compared: a last ask on day 19000 and now day
            // 19002 gives 2, which is eligible; a stored 0 counts as day 0.
            val wasLastAskTwoDaysAgo =
                (currentTime / dayMillis).toInt() - (lastAskRatingTime / dayMillis).toInt() >= 2

            if (wasLastAskTwoDaysAgo) {
                val configs = helper.conditions
                var canShowRating = true
                // Each condition key is read as a long from the preferences, with a missing key
                // read as 0, and must reach its value; with the default map, download_count must
                // be at least 2.
                if (configs.isNotEmpty()) {
                    for ((key, value) in configs) {
                        if (AppPrefs.preferences
                                .getLong(key, 0L) < value.toLong()
                        ) {
                            canShowRating = false
                            break
                        }
                    }
                }

                if (canShowRating) {
                    val currentHelper = ratingHelper
                    if (currentHelper != null) {
                        val ratingFrag = RatingDialog(currentHelper)
                        ratingFrag.show(
                            supportFragmentManager,
                            "FragmentRating",
                        )
                        // The ask time is stored and persisted so the two-day gap restarts;
                        // analytics failures are ignored.
                        AppPrefs.lastAskRatingTime = System.currentTimeMillis()
                        AppPrefs.preferences
                            .edit()
                            .putLong("last_ask_rating_time", AppPrefs.lastAskRatingTime)
                            .apply()
                        try {
                            val params = Bundle().apply {
                                putString("phase", "show")
                            }
                            Firebase.analytics.logEvent("popup_rating", params)
                        } catch (e: Throwable) {
                        }
                    }
                    return
                }
            }
        }
        // Reached when the rating dialog is not shown, including every back press at Home until
        // review info exists.
        handleRatingFallback()
    }

    private fun handleRatingFallback() {
        // When the confirm popup is enabled, it takes precedence over the one-time toast.
        val confirmOnQuit = RemoteConfigManager.getBoolean("exit_confirm_popup")
        if (confirmOnQuit) {
            showQuitConfirmPopup()
            return
        }
        // Right after a recreate from Settings, a notice shows once instead of exiting.
        if (!exitConfirmPending.get()) {
            finish()
            return
        }
        exitConfirmPending.set(false)
        val context = baseContext
        if (context != null) {
            try {
                val exitToast = Toast.makeText(
                    context,
                    context.resources.getText(R.string.back_toast),
                    Toast.LENGTH_LONG,
                )
                exitToast.show()
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * The code is persisted, then split on "-": "pt-BR" gives Locale("pt", "BR") and "en" gives
     * Locale("en"); only the first two parts are used. The default locale, this activity's
     * resource configuration and the layout direction are all updated.
     */
    fun setAppLanguage(languageCode: String) {
        PreferenceStore.of(baseContext).edit().putString("pref_language_code", languageCode).apply()
        val parts = languageCode.split("-")
        val locale = if (parts.size == 1) {
            Locale(languageCode)
        } else {
            Locale(parts[0], parts[1])
        }
        Locale.setDefault(locale)
        val config = resources.configuration
        config.locale = locale
        config.setLayoutDirection(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    fun showFragmentAfterAd(
        fragment: Fragment,
        fragmentTag: String,
        animated: Boolean = true,
        showAd: Boolean = true,
    ) {
        // Example: Home with the defaults always gets the ad runnable; Settings shown with
        // animated false is displayed directly whatever the config says.
        val showFragment = ShowFragmentAction(this, fragment, fragmentTag)
        // The ad runnable is used only when animated and showAd is set. A non-home fragment also
        // needs show_inters_second_screen. Otherwise the fragment is shown directly.
        val shouldShowAd =
            if (showAd && fragment !is FragmentHome) {
                RemoteConfigManager.getBoolean("show_inters_second_screen")
            } else {
                showAd
            }
        if (animated && shouldShowAd) {
            // ShowAdRunnable receives the display action and is posted to the UI thread; the
            // method returns here, so the action is not also invoked directly.
            runOnUiThread(ShowAdRunnable(10, this, showFragment))
            return
        }
        showFragment.invoke()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // The default handling runs first; the preference is only changed when NotificationHelper
        // is configured.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (NotificationHelper.config != null) {
            // Request 1001 is the notification permission.
            if (requestCode == 1001 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: download notifications are turned on.
                PreferenceStore.of(baseContext).edit().putBoolean("pref_noti5_download", true).apply()
            }
            // Refused: the preference stays as it was.
        }
    }

    /**
     * Every exit path uses this dialog fragment, tagged PopupConfirmQuit, when exit_confirm_popup
     * is on.
     */
    fun showQuitConfirmPopup() {
        val quitFrag = PopupConfirmQuit()
        quitFrag.show(
            supportFragmentManager,
            "PopupConfirmQuit",
        )
    }

    /**
     * The link and the first-open flag reach FragmentHome as arguments, and an empty URL means no
     * link; because Home is exempt from show_inters_second_screen, animated alone decides whether
     * an ad runs first.
     */
    fun openHomeFragment(downloadUrl: String, animated: Boolean, isFirstOpenApp: Boolean) {
        val homeFragment: Fragment = FragmentHome()
        val arguments = Bundle()
        arguments.putBoolean("isFirstOpenHome", isFirstOpenApp)
        arguments.putString("downloadUrl", downloadUrl)
        homeFragment.arguments = arguments

        showFragmentAfterAd(homeFragment, "FragmentHome", animated)
    }
}
