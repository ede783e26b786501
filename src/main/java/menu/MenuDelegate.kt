/*
 * isMenuShowing is true while showingMenus holds at least one menu; hoverHandler posts to the main
 * thread.
 */
package menu

import android.os.Handler
import android.os.Looper
import app.ads.MenuHolder

// A cascading menu popup: its open menus, first to last, and the handler that delays hover actions.
class MenuDelegate {
    @JvmField val hoverHandler = Handler(Looper.getMainLooper())
    @JvmField val showingMenus = ArrayList<MenuHolder>()

    fun isMenuShowing() = showingMenus.isNotEmpty()
}
