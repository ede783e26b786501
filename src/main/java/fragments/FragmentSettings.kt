/*
 * Binds three settings controls to the default preferences: a dark-mode switch, a language row and
 * a single-choice list of theme colours. Changing dark mode or colour writes the preference and
 * then rebuilds the activity through recreate(). The language row opens language selection as a
 * visit that is not a first open.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ListView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.VideoDownloaderApplication
import com.video.downloader.activity.MainActivity
import settings.PreferenceStore

class FragmentSettings : Fragment(R.layout.fragment_settings) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefs = PreferenceStore.of(view.context)
        val darkMode = view.findViewById<CompoundButton>(R.id.dark_mode)!!
        // The stored value is set before the listener is attached, so restoring it neither writes
        // back nor recreates the activity.
        darkMode.isChecked = prefs.getBoolean("pref_dark_mode", false)
        darkMode.setOnCheckedChangeListener { _, dark ->
            prefs.edit().putBoolean("pref_dark_mode", dark).apply()
            AppCompatDelegate.setDefaultNightMode(
                if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            recreate()
        }
        view.findViewById<View>(R.id.language)!!.setOnClickListener {
            (activity as MainActivity).openLanguageSelection(true, false)
        }
        // Positions are pref_theme_color values, which MainActivity maps to the 12 themes.
        val colours = view.findViewById<ListView>(R.id.theme_color)!!
        colours.adapter = ArrayAdapter(
            view.context,
            android.R.layout.simple_list_item_single_choice,
            resources.getStringArray(R.array.theme_colors),
        )
        // An unset preference checks position 0, the first colour.
        colours.setItemChecked(prefs.getInt("pref_theme_color", 0), true)
        colours.setOnItemClickListener { _, _, position, _ ->
            prefs.edit().putInt("pref_theme_color", position).apply()
            recreate()
        }
    }

    // The recreated activity takes the new mode or colour and keeps this screen on top; the
    // download list survives the destroy.
    private fun recreate() {
        // The flag is set before the activity is recreated, so it is already true when the
        // download manager sees the destroy.
        VideoDownloaderApplication.instance.downloadManager.keepStateOnDestroy.set(true)
        activity.recreate()
    }
}
