// Stand-in for Pangle's response body: ZAy() length, JXf() stream.
package com.bytedance.sdk.component.ed.ZAy

import java.io.InputStream

class GEA(private val length: Long, private val stream: InputStream?) {
    fun ZAy() = length

    fun JXf() = stream

    fun close() {
        stream?.close()
    }
}
