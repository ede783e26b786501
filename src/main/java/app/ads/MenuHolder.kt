/*
 * Pairs the menu a presenter shows with its callback; prepareMenu replaces whatever menu was held,
 * and callback never changes.
 */
package app.ads

import menu.MenuBuilder
import menu.MenuPresenter

// A menu presenter: the menu it shows and the callback told of closing menus and opening submenus.
class MenuHolder(@JvmField var menu: MenuBuilder?, @JvmField val callback: MenuPresenter?) {
    // Prepares this presenter for menu, which it shows from then on.
    fun prepareMenu(menu: MenuBuilder) {
        this.menu = menu
    }
}
