// Stand-in for AndroidX AppCompatActivity: a framework Activity with AppCompatDelegate's night mode and a support fragment manager over its own.
package androidx.appcompat.app

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentManager

open class AppCompatActivity : Activity() {
    /**
     * This gives a new wrapper on each read, unlike AppCompat, which returns one manager.
     */
    val supportFragmentManager: FragmentManager
        get() = FragmentManager(fragmentManager)

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // As AppCompat does, the app's night mode overrides the system's for this activity.
        val mode = AppCompatDelegate.getDefaultNightMode()
        if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES) {
            val config = Configuration()
            config.uiMode = if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                Configuration.UI_MODE_NIGHT_YES
            } else {
                Configuration.UI_MODE_NIGHT_NO
            }
            applyOverrideConfiguration(config)
        }
    }
}
