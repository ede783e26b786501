/*
 * close forwards to the presenter with closeAll and does nothing when there is no presenter.
 * rootMenu returns this unless a submenu overrides it.
 */
package menu

// A menu. Its presenter hears when it closes and when one of its submenus opens.
open class MenuBuilder {
    @JvmField var presenter: MenuPresenter? = null

    open fun rootMenu(): MenuBuilder = this

    fun close(closeAll: Boolean) {
        presenter?.notifyChanged(this, closeAll)
    }
}
