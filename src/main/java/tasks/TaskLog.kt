/*
 * Writes debug lines under the TaskLog tag, but only while the log settings enable them.
 */
package tasks

import android.util.Log
import settings.LogSettings

object TaskLog {
    fun debug(msg: String) {
        if (LogSettings.instance.enabled) Log.d("TaskLog", msg)
    }
}
