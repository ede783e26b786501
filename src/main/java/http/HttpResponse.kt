/*
 * Holds a status code and an optional body; toString shows only the code.
 */
package http

class HttpResponse(@JvmField val code: Int, @JvmField val body: ResponseBody?) {
    override fun toString() = "HttpResponse{code=$code}"
}
