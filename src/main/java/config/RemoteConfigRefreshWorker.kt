/*
 * Posts itself on the main looper. Removing pending callbacks before posting keeps at most one
 * refresh waiting, and when it runs it forces a fresh fetch.
 */
package config

import android.content.Context
import android.os.Handler
import android.os.Looper

// Refreshes remote config an hour after the app was last resumed; each schedule replaces the pending one.
object RemoteConfigRefreshWorker : Runnable {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun schedule(context: Context) {
        handler.removeCallbacks(this)
        handler.postDelayed(this, 3600000L)
    }

    override fun run() = RemoteConfigManager.fetchConfig(true)
}
