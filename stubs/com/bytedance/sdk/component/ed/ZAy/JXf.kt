// Stand-in for Pangle's network callback: a call's outcome, a failure or a response.
package com.bytedance.sdk.component.ed.ZAy

import java.io.IOException

interface JXf {
    fun ZAy(call: ed_2, e: IOException)

    fun ZAy(call: ed_2, response: bzE?)
}
