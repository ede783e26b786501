// Stand-in for Firebase Remote Config: serves the defaults it was given; with no server a fetch brings nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase

object FirebaseRemoteConfig {

    // Held as strings, as Remote Config does; the getters parse them.
    private var defaults: Map<String, String> = emptyMap()

    fun setDefaultsAsync(values: Map<String, Any>): Task<Void?> {
        defaults = values.mapValues { it.value.toString() }
        return Tasks.forResult(null)
    }

    /**
     * The interval is ignored and nothing is fetched, while Remote Config throttles fetches to it.
     */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void?> = Tasks.forResult(null)

    // false: no fetched values were activated.
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String) = defaults[key] ?: ""

    fun getLong(key: String) = getString(key).toLongOrNull() ?: 0L

    fun getBoolean(key: String) = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")
}

val Firebase.remoteConfig get() = FirebaseRemoteConfig
