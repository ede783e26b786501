package fragments

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import com.video.downloader.R
import settings.PreferenceStore

class FragmentSettings : Fragment(R.layout.fragment_settings) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefs = PreferenceStore.of(view.context)
        val darkMode = view as CompoundButton
        darkMode.isChecked = prefs.getBoolean("pref_dark_mode", false)
        darkMode.setOnCheckedChangeListener { _, dark ->
            prefs.edit().putBoolean("pref_dark_mode", dark).apply()
            AppCompatDelegate.setDefaultNightMode(
                if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
            // The recreated activity takes the new mode and keeps this screen on top.
            activity.recreate()
        }
    }
}
