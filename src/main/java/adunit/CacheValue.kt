package adunit

// A loaded ad as kept in the cache.
class CacheValue
