/*
 * Writes debug messages to logcat under one tag; d only forwards to debug.
 */
package logging

import android.util.Log

object NetworkLogger {
    const val TAG = "NetworkLogger"

    @JvmStatic
    fun debug(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun d(msg: String) = debug(msg)
}
