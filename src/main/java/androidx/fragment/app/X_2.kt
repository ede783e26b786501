package androidx.fragment.app

import app.ads.MenuHolder
import viewcompat.ChildListener

// A fragment host's menu provider: a.t(menu) prepares a menu its toolbar is about to show.
class X_2(@JvmField val a: MenuHolder) : ChildListener
