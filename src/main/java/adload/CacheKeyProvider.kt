package adload

// Names the cache slot (the ad unit) a load fills.
class CacheKeyProvider(@JvmField val key: String)
