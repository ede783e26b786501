// Stand-in for Pangle's network response: pc() success, JXf() code, ys() message, HFI() body.
package com.bytedance.sdk.component.ed.ZAy

class bzE(private val code: Int, private val message: String?, private val body: GEA?) {
    fun pc() = code in 200..299

    fun JXf() = code

    fun ys() = message

    fun HFI() = body

    fun close() {
        body?.close()
    }
}
