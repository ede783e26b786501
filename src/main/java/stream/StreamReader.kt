/*
 * Offers one static helper that turns a whole stream into text.
 */
package stream

import java.io.InputStream

object StreamReader {
    // Reads the whole stream as UTF-8 and closes it.
    @JvmStatic
    fun readText(input: InputStream): String = input.reader().use { it.readText() }
}
