/*
 * subMenu stays null for an item that opens no submenu.
 */
package menu

// A menu item as hovering sees it: the submenu it opens, if any.
class MenuItemEvent {
    @JvmField var subMenu: MenuItemImpl? = null
}
