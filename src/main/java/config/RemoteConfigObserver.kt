/*
 * A functional interface, so a lambda returning a map of keys to default values can implement it.
 */
package config

// A part of the app that brings its own remote-config defaults.
fun interface RemoteConfigObserver {
    fun defaultValues(): Map<String, Any>
}
