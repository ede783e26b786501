// Stand-in for Pangle's network call: a GET from startOffset over HttpURLConnection, answered to the callback.
package com.bytedance.sdk.component.ed.ZAy

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class ed_2(private val url: String, private val startOffset: Long) {
    fun enqueue(callback: JXf) {
        val response = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            if (startOffset > 0) conn.setRequestProperty("Range", "bytes=$startOffset-")
            val code = conn.responseCode
            val ok = code / 100 == 2
            bzE(code, conn.responseMessage, GEA(conn.contentLengthLong, if (ok) conn.inputStream else conn.errorStream))
        } catch (e: IOException) {
            callback.ZAy(this, e)
            return
        }
        callback.ZAy(this, response)
    }
}
