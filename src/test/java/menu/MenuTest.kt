/*
 * Exercises menu helpers with a callback that logs each close and each submenu open by menu name.
 * The first test checks that a Holder over a MenuHolder forwards closes and opens. It then checks
 * that a Holder over a MenuDelegate opens a hovered submenu after a delay unless cancelled, using
 * the paused main looper's clock. The other tests check that a Toolbar's callbacks reach its menu
 * providers and item handler.
 */
package menu

import android.os.Looper
import androidx.appcompat.widget.MenuItemHandler
import androidx.appcompat.widget.Toolbar
import app.ads.MenuHolder
import app.download.media.MultiTypeListener
import app.util.Holder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val log = ArrayList<String>()
    /**
     * Maps menus to names for the log; a menu that was never named prints as null.
     */
    private val names = HashMap<MenuBuilder, String>()

    // Records what a presenter's callback hears.
    private val callback = object : MenuPresenter {
        override fun notifyChanged(menu: MenuBuilder, closeAll: Boolean) {
            log += "close ${names[menu]} $closeAll"
        }

        override fun onSubMenuOpened(menu: MenuBuilder): Boolean {
            log += "open ${names[menu]}"
            return true
        }
    }

    private fun <M : MenuBuilder> menu(name: String, m: M) = m.also { names[it] = name }

    @Test
    fun holderClosesOpensAndSchedulesHoveredSubmenus() {
        val root = menu("root", MenuBuilder())
        val item = MenuItemEvent()
        val sub = menu("sub", MenuItemImpl(root, item))
        item.subMenu = sub
        val presenter = Holder(MenuHolder(root, callback), 1)
        root.presenter = presenter
        // Closing sub is reported from the root down: first root with false, then sub with true.
        // Opening root returns false and logs nothing, while sub is passed on to the callback.
        presenter.notifyChanged(sub, true)
        assertFalse(presenter.onSubMenuOpened(root))
        assertTrue(presenter.onSubMenuOpened(sub))
        assertEquals(listOf("close root false", "close sub true", "open sub"), log)

        log.clear()
        val next = menu("next", MenuBuilder())
        next.presenter = callback
        val delegate = MenuDelegate()
        delegate.showingMenus += listOf(MenuHolder(root, null), MenuHolder(next, null))
        val hover = Holder(delegate, 2)
        val looper = shadowOf(Looper.getMainLooper())
        // Of these three calls only one open results: the unnamed menu adds nothing, and calling
        // again for root does not open sub twice.
        hover.scheduleNext(MenuBuilder(), item)
        hover.scheduleNext(root, item)
        hover.scheduleNext(root, item)
        // Nothing runs before 200 ms; at 200 ms next, the showing menu after root, is closed and
        // sub is opened.
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(listOf<String>(), log)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("close next false", "open sub"), log)

        log.clear()
        hover.scheduleNext(next, item)
        // Cancelling on next drops the pending open, so a whole second logs nothing.
        hover.cancelPending(next, RoboMenuItem())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf<String>(), log)
    }

    @Test
    fun toolbarCallbackPreparesProvidersUnlessItsMenuShows() {
        val toolbar = Toolbar(RuntimeEnvironment.getApplication())
        val providers = List(2) { FragmentMenuProvider(MenuHolder(null, null)) }
        toolbar.mMenuHostHelper.listeners += providers
        val wrapper = toolbar.mMenuView.mMenuBuilderCallback!!
        val shown = MenuBuilder()
        wrapper.notifyMenuItemSelected(shown)
        toolbar.mMenuView.mPresenter!!.showingMenus += MenuHolder(shown, null)
        // The first call hands shown to every provider. Once the presenter lists shown as showing,
        // a call with another menu leaves the providers as they were, and selecting an item
        // returns false.
        wrapper.notifyMenuItemSelected(MenuBuilder())
        providers.forEach { assertSame(shown, it.host.menu) }
        assertFalse(wrapper.onMenuItemSelected(shown, RoboMenuItem()))
    }

    @Test
    fun actionMenuViewCallbacksReachTheToolbar() {
        val toolbar = Toolbar(RuntimeEnvironment.getApplication())
        val provider = FragmentMenuProvider(MenuHolder(null, null))
        toolbar.mMenuHostHelper.listeners += provider
        val view = MultiTypeListener(toolbar.mMenuView, 0)
        val menu = MenuBuilder()
        // A menu change on the view reaches the toolbar's provider.
        view.onMenuChanged(menu)
        assertSame(menu, provider.host.menu)

        val item = RoboMenuItem()
        var selected: Any? = null
        toolbar.menuItemHandler = MenuItemHandler { selected = it; true }
        assertTrue(view.onMenuItemClick(menu, item))
        assertSame(item, selected)
        // With the menu view's click listener cleared, clicks are no longer handled.
        toolbar.mMenuView.mOnMenuItemClickListener = null
        assertFalse(view.onMenuItemClick(menu, item))
    }
}
