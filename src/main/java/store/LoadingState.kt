/*
 * A player state that carries nothing but its version number.
 */
package store

class LoadingState(version: Int) : PlayerState(version)
