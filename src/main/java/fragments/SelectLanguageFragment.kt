/*
 * Lists eight languages in a ListView that is the fragment's root view, and applies the tapped one
 * through MainActivity.setAppLanguage. When opened from settings it then goes back. On first open
 * it continues to the tutorial when show_tut_at_first_open is set, else home.
 */
package fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.video.downloader.R
import com.video.downloader.activity.MainActivity
import config.RemoteConfigManager
import java.util.Locale

class SelectLanguageFragment : Fragment(R.layout.fragment_language) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val codes = listOf("en", "es", "fr", "de", "pt-BR", "hi", "ar", "ja")
        val list = view as ListView
        // Each language is named in itself.
        list.adapter = ArrayAdapter(
            view.context,
            android.R.layout.simple_list_item_1,
            codes.map { Locale.forLanguageTag(it).let { locale -> locale.getDisplayName(locale) } },
        )
        list.setOnItemClickListener { _, _, position, _ ->
            val main = activity as MainActivity
            // Positions index codes directly, so codes and the adapter rows must stay in the same
            // order.
            main.setAppLanguage(codes[position])
            when {
                !arguments.getBoolean("isFirstOpen") -> main.handleBackPress()
                RemoteConfigManager.getBoolean("show_tut_at_first_open") -> main.openTutorialFragment(0L, true)
                else -> main.openHomeFragment("", false, true)
            }
        }
    }
}
