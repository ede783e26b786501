// Stand-in for AndroidX DialogFragment: the framework's android.app.DialogFragment, showing the layout given to its constructor.
package androidx.fragment.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class DialogFragment(private val layoutId: Int) : android.app.DialogFragment() {
    /**
     * This inflates even a zero id, unlike AndroidX, which then gives no view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    fun show(manager: FragmentManager, tag: String?) = show(manager.fm, tag)
}
