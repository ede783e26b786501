package menu

import app.ads.MenuHolder
import viewcompat.ChildListener

// A fragment host's menu provider: host.prepareMenu(menu) prepares a menu its toolbar is about to show.
class FragmentMenuProvider(@JvmField val host: MenuHolder) : ChildListener
