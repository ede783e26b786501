// Stand-in for Material's SwipeDismissBehavior: its swipe direction and whether a view may be swiped.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    // 0 start to end, 1 end to start, 2 either way.
    @JvmField
    var swipeDirection = 2

    open fun canSwipeDismissView(view: View): Boolean = true
}
