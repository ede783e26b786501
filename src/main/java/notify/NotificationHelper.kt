/*
 * Checks whether the app may post notifications, and asks for permission to do so.
 */
package notify

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object NotificationHelper {

    // The download notifications' channel, set by the application at start.
    var config: NotificationChannel? = null

    /**
     * Both the app-wide switch and, from API 33, the POST_NOTIFICATIONS grant must hold; below 33
     * the switch alone decides.
     */
    fun isEnabled(context: Context): Boolean =
        context.getSystemService(NotificationManager::class.java)!!.areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 ||
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)

    fun requestPermission(activity: Activity) {
        // Below API 33 there is no runtime permission to ask for, so nothing happens.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
        }
    }
}
