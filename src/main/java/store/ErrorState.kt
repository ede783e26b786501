/*
 * A player state that holds a Throwable together with its version.
 */
package store

class ErrorState(@JvmField val error: Throwable, version: Int) : PlayerState(version)
