package adcache

import adload.CacheKeyProvider
import adunit.CacheValue

// A loaded ad waiting to be stored in its cache under its key.
class CacheHolder(
    @JvmField val store: CacheStore,
    @JvmField val keySource: CacheKeyProvider,
    @JvmField val value: CacheValue,
)
