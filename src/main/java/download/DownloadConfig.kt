/*
 * Holds one compile-time string constant; as a const val, it is inlined wherever it is used.
 */
package download

object DownloadConfig {
    // Remote-config default: no media source is disabled.
    const val disabledMediaSources = ""
}
