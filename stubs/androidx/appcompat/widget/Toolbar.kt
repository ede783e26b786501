// Stand-in for AndroidX Toolbar: a framework Toolbar that wires its action menu view to its menu host and item handler.
package androidx.appcompat.widget

import android.content.Context
import androidx.core.view.MenuHostHelper
import app.ads.AdCallbackWrapper
import app.download.media.MultiTypeListener
import menu.MenuDelegate

class Toolbar(context: Context) : android.widget.Toolbar(context) {
    @JvmField val mMenuView = ActionMenuView(context)
    @JvmField val mMenuHostHelper = MenuHostHelper()
    @JvmField var menuItemHandler = MenuItemHandler { false }

    init {
        mMenuView.mPresenter = MenuDelegate()
        // Menu changes reach the host's providers; item clicks reach menuItemHandler.
        mMenuView.mMenuBuilderCallback = AdCallbackWrapper(this)
        mMenuView.mOnMenuItemClickListener = MultiTypeListener(this, 1)
        // Added at once, unlike AndroidX Toolbar, which builds its menu view on demand.
        addView(mMenuView)
    }
}
