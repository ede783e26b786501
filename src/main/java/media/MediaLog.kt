/*
 * Holds a lock and a flag guarded by it, and forwards error logging to util.MediaLog.
 */
package media

object MediaLog {
    @JvmField
    val lock = Any()

    // Set under lock once the time source has synced.
    @JvmField
    var initialized = false

    fun logError(tag: String, message: String, e: Throwable?) = util.MediaLog.error(tag, message, e)
}
