/*
 * Hears when a load starts, completes or fails. On failure it also gets the error count and
 * returns whether to retry.
 */
package loader

import java.io.IOException

interface MediaSourceEventListener {
    fun onLoadStarted(loadable: DataSpec, startMs: Long, durationMs: Long, released: Boolean)

    fun onLoadCompleted(loadable: DataSpec, startMs: Long, durationMs: Long)

    fun onLoadError(loadable: DataSpec, startMs: Long, durationMs: Long, e: IOException, errorCount: Int): LoadErrorAction
}
