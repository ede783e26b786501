// Stand-in for Material's SwipeDismissBehavior: its swipe direction (d) and whether a view may be swiped (v).
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    // 0 start to end, 1 end to start, 2 either way.
    @JvmField
    var d = 2

    open fun v(view: View): Boolean = true
}
