/*
 * The default onMenuModeChange ignores a null menu and forwards any other menu to
 * notifyMenuItemSelected.
 */
package menu

import android.view.MenuItem

// A menu's callback: item selections, and changes of the menu (onMenuModeChange in ActionMenuView's terms).
interface ConsentListener {
    fun onMenuItemSelected(menuBuilder: MenuBuilder, item: MenuItem): Boolean

    fun notifyMenuItemSelected(menuBuilder: MenuBuilder)

    fun onMenuModeChange(menu: MenuModel?) {
        menu?.let { notifyMenuItemSelected(it) }
    }
}
