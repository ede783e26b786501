/*
 * Wraps one stream and returns it on every call, so bytes one reader takes are gone for the next.
 */
package http

import java.io.InputStream

class ResponseBody(private val stream: InputStream) {
    fun byteStream(): InputStream = stream
}
