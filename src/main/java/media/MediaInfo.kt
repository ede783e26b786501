/*
 * One media item: a key, a type and the list of URLs to download for it.
 */
package media

class MediaInfo(@JvmField val mediaKey: String, @JvmField val type: String, @JvmField val urls: List<String>)
