/*
 * Decides whether the app has been in the background long enough to reload.
 */
package idle

import config.RemoteConfigManager

object IdleTimeout {

    // When the app last went to the background; cleared on every resume.
    var backgroundTime: Long? = null
    var openedFromLink = false

    // reload_app_when_idle_time is in seconds; 0 turns the reload off.
    fun isExpired(): Boolean {
        val since = backgroundTime ?: return false
        val limit = RemoteConfigManager.getLong("reload_app_when_idle_time")
        // With a limit of 300 seconds, a background time 300,000 ms ago counts as expired; a null
        // time never does.
        return limit > 0L && System.currentTimeMillis() - since >= limit * 1000L
    }
}
