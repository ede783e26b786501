/*
 * Builds the main activity from either intent, logs every framework fragment that resumes along
 * with its arguments, and advances the main looper fifteen seconds so delayed screens show as
 * well.
 */
package launch

import android.app.Fragment
import android.app.FragmentManager
import android.content.Intent
import android.os.Looper
import com.video.downloader.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import settings.PreferenceStore
import java.time.Duration

// Starts the app as a launcher tap does (or as a shared link with -Dlink=URL) and prints each screen shown.
// A first open ignores links, so with a link the app starts as a returning user, a language already stored.
// Its name keeps it out of the plain `mvn test` run; the README names it.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("link")
        val intent = if (link.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            // commit writes the language at once, before the activity is built.
            PreferenceStore.of(RuntimeEnvironment.getApplication()).edit().putString("pref_language_code", "en").commit()
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // Registered before setup so the first screen is logged; true also reports nested
        // fragments.
        controller.get().fragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                println("screen: ${f.javaClass.simpleName} ${f.arguments ?: ""}")
            }
        }, true)
        controller.setup()
        // Robolectric's clock moves fifteen seconds without real waiting, running every delayed
        // post due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
    }
}
