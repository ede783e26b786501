// Stand-in for AndroidX DataBindingUtil: sets the activity's layout and builds the binding class its root's tag names.
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // The tag stands in for the mapper that data binding generates from the layout.
        return Class.forName(root.tag as String).getConstructor(View::class.java).newInstance(root) as T
    }
}
