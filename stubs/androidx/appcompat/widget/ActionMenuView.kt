// Stand-in for AndroidX ActionMenuView: a framework ActionMenuView holding the overflow popup and callbacks its toolbar gives it.
package androidx.appcompat.widget

import android.content.Context
import menu.ConsentListener
import menu.MenuDelegate
import widget.MenuItemClickListener

/**
 * Unlike AndroidX's, this view is built on the framework ActionMenuView.
 */
class ActionMenuView(context: Context) : android.widget.ActionMenuView(context) {
    @JvmField var mPresenter: MenuDelegate? = null
    @JvmField var mMenuBuilderCallback: ConsentListener? = null
    @JvmField var mOnMenuItemClickListener: MenuItemClickListener? = null
}
