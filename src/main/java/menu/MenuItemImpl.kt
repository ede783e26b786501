/*
 * rootMenu climbs parentMenu links, so a submenu at any depth reports the top menu.
 */
package menu

// The submenu of item, opened from parentMenu.
class MenuItemImpl(@JvmField val parentMenu: MenuBuilder, @JvmField val item: MenuItemEvent) : MenuBuilder() {
    override fun rootMenu(): MenuBuilder = parentMenu.rootMenu()
}
