package store

// A newer version of the data wins over an older one.
sealed class PlayerState(@JvmField val version: Int)
