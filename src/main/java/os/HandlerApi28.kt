/*
 * Wraps Handler.createAsync, which exists from API 28 and makes the handler's messages
 * asynchronous.
 */
package os

import android.os.Handler
import android.os.Looper

object HandlerApi28 {
    fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}
