// Stand-in for a third-party injected dialog (web.dialog): it shows nothing here.
package web

import android.app.Activity

object dialog {
    @JvmStatic
    fun getmodpc(activity: Activity) {}
}
