/*
 * A functional interface, so a lambda taking the code and the content can serve as the callback.
 */
package callback

// Receives a request's status code and its content ("" when there is none).
fun interface ResultCallback {
    fun invoke(code: Int, content: String)
}
