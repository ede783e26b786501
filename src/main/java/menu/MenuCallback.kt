/*
 * Told when a menu changes; the menu passed may be null.
 */
package menu

interface MenuCallback {
    fun onMenuChanged(menu: MenuModel?)
}
