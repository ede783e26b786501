package media

import android.util.Log

object MediaLog {
    @JvmField
    val lock = Any()

    // Set under lock once the time source has synced.
    @JvmField
    var initialized = false

    fun logError(tag: String, message: String, e: Throwable?) {
        Log.e(tag, message, e)
    }
}
