/*
 * Handles a click on a menu item; either argument may be null, and the result is a Boolean.
 */
package widget

import android.view.MenuItem
import menu.MenuModel

interface MenuItemClickListener {
    fun onMenuItemClick(menu: MenuModel?, item: MenuItem?): Boolean
}
