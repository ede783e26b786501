// Stand-in for AndroidX MenuHostHelper: the menu providers a host asks to prepare its menus.
package androidx.core.view

import java.util.concurrent.CopyOnWriteArrayList
import viewcompat.ChildListener

class MenuHostHelper {
    @JvmField val listeners = CopyOnWriteArrayList<ChildListener>()
}
