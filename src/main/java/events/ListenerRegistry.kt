/*
 * scheduleNext receives the item's event wrapper, while cancelPending receives the plain MenuItem.
 */
package events

import android.view.MenuItem
import menu.MenuBuilder
import menu.MenuItemEvent

// Hears the pointer enter (scheduleNext) and leave (cancelPending) an item of menu.
interface ListenerRegistry {
    fun scheduleNext(menu: MenuBuilder, item: MenuItemEvent)

    fun cancelPending(menu: MenuBuilder, item: MenuItem)
}
