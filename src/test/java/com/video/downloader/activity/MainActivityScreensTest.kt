/*
 * Drives MainActivity under Robolectric to check start-up routing, theme, dark mode and language
 * handling, and back navigation. Each launch builds and sets up a new activity, and the shadow
 * main looper is advanced by set amounts of time to pass or stop short of the loading screen's
 * timeout. Counters and preferences persist between launches within one test, so later launches
 * see what earlier ones stored. The remote-config fallback and default locale are restored after
 * each test.
 */
package com.video.downloader.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.video.downloader.R
import config.RemoteConfigObserver
import dialogs.PopupConfirmQuit
import fragments.FragmentDownloadedHistory
import fragments.FragmentHome
import fragments.FragmentLoading
import fragments.FragmentSettings
import fragments.SelectLanguageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import prefs.AppPrefs
import registry.ObserverRegistry
import settings.PreferenceStore
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityScreensTest {
    /**
     * A getter, so each use reads the main looper's current shadow.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val locale = Locale.getDefault()
    /**
     * A share intent whose text is the link later expected on the home screen.
     */
    private val link = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://v.example/1")

    /**
     * setup drives the new activity through creation to a resumed, visible state.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * The fragment currently shown in the activity's content container.
     */
    private fun MainActivity.top() = fragmentManager.findFragmentById(contentContainer!!.id)

    /**
     * Clicks the view with this id inside the top fragment, failing if any step finds nothing.
     */
    private fun MainActivity.tap(id: Int) = top()!!.view!!.findViewById<View>(id)!!.performClick()

    /**
     * True once a version_upgrade analytics event has been logged.
     */
    private fun upgraded() = ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("version_upgrade") }

    // Static state outlives a test in one sandbox; a new process starts without it.
    @Before
    fun freshProcess() = AppCompatDelegate.setDefaultNightMode(-100)

    /**
     * Undoes changes to global objects so the next test starts from the defaults.
     */
    @After
    fun noOverrides() {
        ObserverRegistry.fallbackObserver = RemoteConfigObserver { emptyMap() }
        Locale.setDefault(locale)
    }

    @Test
    fun startRouting() {
        val first = launch().get()
        val loading = first.top() as FragmentLoading
        assertTrue(loading.arguments.getBoolean("isFirstOpen"))
        assertEquals(10000L, loading.arguments.getLong("timeOutInMillis"))
        // Each launch increments app_open_count and stores the current version code, which is 30
        // here.
        assertEquals(1L, AppPrefs.preferences.getLong("app_open_count", 0))
        assertEquals(30, AppPrefs.preferences.getInt("prev_app_version_code", 0))
        // At 9.9 s the 10 s timeout has not fired; 200 ms more pass it.
        looper.idleFor(Duration.ofMillis(9900))
        assertTrue(first.top() is FragmentLoading)
        looper.idleFor(Duration.ofMillis(200))
        (first.top()!!.view as ListView).performItemClick(null, 4, 0)
        // Clicking list position 4 replaces the list with the tutorial, the first entry on the
        // navigation stack.
        assertEquals(listOf("FragmentTutorial"), first.navigationStack)
        // Clicking the tutorial opens home, flagged as the first home visit.
        first.top()!!.view!!.performClick()
        assertTrue(first.top()!!.arguments.getBoolean("isFirstOpenHome"))
        assertEquals(listOf("FragmentTutorial", "FragmentHome"), first.navigationStack)
        // A first install logs no upgrade event.
        assertFalse(upgraded())

        // With 25 stored as the previous version, this launch counts as an upgrade to 30.
        AppPrefs.prevVersionCode = 25
        val later = launch(link).get()
        val wait = later.top() as FragmentLoading
        assertFalse(wait.arguments.getBoolean("isFirstOpen"))
        // Later opens wait only 5 s.
        assertEquals(5000L, wait.arguments.getLong("timeOutInMillis"))
        looper.idleFor(Duration.ofSeconds(1))
        // The upgrade event is logged within the first second.
        assertTrue(upgraded())
        looper.idleFor(Duration.ofSeconds(4))
        // Once the 5 s have passed, home shows the shared link.
        assertEquals("https://v.example/1", later.top()!!.view!!.findViewById<TextView>(R.id.link)!!.text.toString())
        assertEquals(2L, AppPrefs.preferences.getLong("app_open_count", 0))

        // A zero splash timeout from remote config skips the loading screen entirely.
        ObserverRegistry.fallbackObserver = RemoteConfigObserver { mapOf("splash_screen_timeout_secs" to 0) }
        assertTrue(launch(link).get().top() is FragmentHome)
    }

    @Test
    fun themeDarkModeLanguage() {
        val prefs = PreferenceStore.of(RuntimeEnvironment.getApplication())
        // Extracts the night bits of an activity's current configuration.
        val night = { a: MainActivity -> a.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK }
        RuntimeEnvironment.setQualifiers("+night")
        launch()
        // The first launch copies the system's night mode into pref_dark_mode.
        assertTrue(prefs.getBoolean("pref_dark_mode", false))
        // Later the system is light, but the app keeps the mode copied on the first launch.
        RuntimeEnvironment.setQualifiers("+notnight")
        val dark = launch().get()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night(dark))
        // isLightTheme false confirms that the dark theme is applied, not just the night
        // configuration.
        assertFalse(dark.theme.obtainStyledAttributes(intArrayOf(android.R.attr.isLightTheme)).getBoolean(0, true))

        // Twelve style resources, in the order of the pref_theme_color values 0 to 11, so entry i
        // is the style expected for value i.
        val styles = intArrayOf(12, 14, 17, 18, 19, 20, 21, 22, 23, 24, 15, 16).map { 0x7f140000 + it }
        val primary = intArrayOf(android.R.attr.colorPrimary)
        // For each value, a fresh launch must show the primary colour of the matching style.
        val colours = styles.mapIndexed { value, style ->
            prefs.edit().putInt("pref_theme_color", value).commit()
            val shown = launch().get().theme.obtainStyledAttributes(primary).getColor(0, 0)
            assertEquals(dark.obtainStyledAttributes(style, primary).getColor(0, 0), shown)
            shown
        }
        // All twelve colours differ, so no two preference values share a colour.
        assertEquals(12, colours.toSet().size)

        prefs.edit().putString("pref_language_code", "pt-BR").commit()
        // A language code with a region becomes a Locale with both parts.
        assertEquals(Locale("pt", "BR"), launch().get().resources.configuration.locales[0])
        // A right-to-left language mirrors the screens.
        prefs.edit().putString("pref_language_code", "ar").commit()
        assertEquals(View.LAYOUT_DIRECTION_RTL, launch().get().top()!!.view!!.layoutDirection)
    }

    @Test
    fun back() {
        val controller = launch()
        val a = controller.get()
        // Back does nothing while the loading screen shows.
        a.handleBackPress()
        assertTrue(a.top() is FragmentLoading)
        looper.idleFor(Duration.ofSeconds(10))
        a.handleBackPress()
        // After the loading timeout, back still leaves the language picker on top.
        assertTrue(a.top() is SelectLanguageFragment)
        a.openHomeFragment("", false, false)
        // Home is opened directly, then history.
        a.tap(R.id.history)
        assertTrue(a.top() is FragmentDownloadedHistory)
        // Back from history returns home; settings then opens the language list, and picking item
        // 1 returns to settings.
        a.handleBackPress()
        a.tap(R.id.settings)
        a.tap(R.id.language)
        (a.top()!!.view as ListView).performItemClick(null, 1, 0)
        assertTrue(a.top() is FragmentSettings)
        // Back from settings goes home, and the stack keeps only the language picker and home.
        a.handleBackPress()
        assertTrue(a.top() is FragmentHome)
        assertEquals(listOf("SelectLanguageFragment", "FragmentHome"), a.navigationStack)

        a.tap(R.id.settings)
        // Picking a theme colour recreates the activity in it, Settings still on top.
        a.top()!!.view!!.findViewById<ListView>(R.id.theme_color)!!.performItemClick(null, 3, 0)
        // Recreation is posted, so the looper must run before the new activity is read.
        looper.idle()
        // The controller now returns the recreated activity.
        val b = controller.get()
        assertEquals(b.getColor(R.color.theme_purple), b.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary)).getColor(0, 0))
        // The recreated activity rebuilds the same stack, with Settings on top.
        assertEquals(listOf("FragmentHome", "FragmentSettings"), b.navigationStack)
        b.handleBackPress()
        assertTrue(b.top() is FragmentHome)
        // The first back at home shows a toast and keeps the activity; a second back finishes it.
        b.handleBackPress()
        assertEquals(b.getString(0x7f1301df), ShadowToast.getTextOfLatestToast())
        assertFalse(b.isFinishing)
        b.handleBackPress()
        assertTrue(b.isFinishing)

        // With exit_confirm_popup set, back at home opens a confirm popup instead, and only
        // clicking it finishes the activity.
        ObserverRegistry.fallbackObserver =
            RemoteConfigObserver { mapOf("splash_screen_timeout_secs" to 0, "exit_confirm_popup" to true) }
        val c = launch().get()
        c.handleBackPress()
        looper.idle()
        val popup = c.fragmentManager.findFragmentByTag("PopupConfirmQuit") as PopupConfirmQuit
        assertFalse(c.isFinishing)
        popup.view!!.performClick()
        assertTrue(c.isFinishing)
    }
}
