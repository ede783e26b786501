/*
 * When run with kind 1, it calls close(false) on next's menu, if any, and then lets menu's
 * presenter open the item's submenu when both exist. Any other kind does nothing.
 */
package concurrent

import app.ads.MenuHolder
import events.ListenerRegistry
import menu.MenuBuilder
import menu.MenuItemEvent

// registry is the hover listener that posted this; next is the menu shown after menu, if any.
class PostRunnable(
    registry: ListenerRegistry,
    private val next: MenuHolder?,
    private val item: MenuItemEvent,
    private val menu: MenuBuilder,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                next?.menu?.close(false)
                item.subMenu?.let { menu.presenter?.onSubMenuOpened(it) }
            }
        }
    }
}
