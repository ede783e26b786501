/*
 * notifyChanged receives the closing menu and the closeAll flag from MenuBuilder.close.
 */
package menu

// Told when a menu closes and when a submenu opens; answers whether it handled the submenu.
interface MenuPresenter {
    fun notifyChanged(menu: MenuBuilder, closeAll: Boolean)

    fun onSubMenuOpened(menu: MenuBuilder): Boolean
}
