/*
 * Receives progress values as integers.
 */
package media

interface EventListener {
    fun onProgress(value: Int)
}
