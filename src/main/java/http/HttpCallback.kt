/*
 * Receives a call's outcome: an IOException when it fails, or the response when one arrives.
 */
package http

import java.io.IOException

interface HttpCallback {
    fun onFailure(call: HttpCall, e: IOException)

    fun onResponse(call: HttpCall, response: HttpResponse)
}
