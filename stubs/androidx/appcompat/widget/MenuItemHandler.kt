// Stand-in for AndroidX Toolbar.OnMenuItemClickListener: what a toolbar does with a selected menu item.
package androidx.appcompat.widget

import android.view.MenuItem

fun interface MenuItemHandler {
    fun onMenuItemSelected(item: MenuItem?): Boolean
}
