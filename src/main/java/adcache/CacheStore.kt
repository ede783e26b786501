/*
 * Holds one ConcurrentHashMap with untyped keys and values, open to concurrent reads and writes.
 */
package adcache

import java.util.concurrent.ConcurrentHashMap

class CacheStore {
    @JvmField val map = ConcurrentHashMap<Any, Any>()
}
