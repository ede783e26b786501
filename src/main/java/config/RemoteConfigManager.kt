/*
 * Reads and fetches Firebase Remote Config. fetchConfig starts a fetch whose completion goes to
 * TaskSuccessListener with kind 10, and the getters return the currently active values. observers
 * is a shared list of parts that bring their own defaults.
 */
package config

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import handlers.TaskSuccessListener

object RemoteConfigManager {

    val observers = ArrayList<RemoteConfigObserver>()

    // force skips the fetch cache (the periodic refresh); otherwise values up to an hour old are kept.
    fun fetchConfig(force: Boolean) {
        val config = Firebase.remoteConfig
        config.fetch(if (force) 0L else 3600L).addOnCompleteListener(TaskSuccessListener(config, 10))
    }

    fun getBoolean(key: String) = Firebase.remoteConfig.getBoolean(key)

    fun getLong(key: String) = Firebase.remoteConfig.getLong(key)

    fun getString(key: String) = Firebase.remoteConfig.getString(key)
}
