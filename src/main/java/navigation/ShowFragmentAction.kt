/*
 * Replaces the activity's content container with the given fragment under tag and records the tag
 * on the navigation stack.
 */
package navigation

import androidx.fragment.app.Fragment
import com.video.downloader.activity.MainActivity

class ShowFragmentAction(
    private val activity: MainActivity,
    private val fragment: Fragment,
    private val tag: String,
) : () -> Unit {
    override fun invoke() {
        // Now, not posted, so back handling at once sees the screen; it may follow a saved state.
        activity.fragmentManager.beginTransaction()
            .replace(activity.contentContainer!!.id, fragment, tag)
            .commitNowAllowingStateLoss()
        val stack = activity.navigationStack
        // A tag already on top is not pushed again, so showing the same screen twice leaves one
        // entry.
        if (stack.lastOrNull() != tag) stack.add(tag)
    }
}
