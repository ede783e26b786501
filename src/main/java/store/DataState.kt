/*
 * A player state that carries nullable data together with its version.
 */
package store

class DataState(@JvmField val data: Any?, version: Int) : PlayerState(version)
