/*
 * An interface with a single onAdLoaded method that takes no arguments and returns nothing.
 */
package adload

interface CacheRegistrant {
    fun onAdLoaded()
}
