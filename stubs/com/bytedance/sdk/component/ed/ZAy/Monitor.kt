// Stand-in for Pangle's transfer monitor: its checks stop a transfer whose thread was interrupted.
package com.bytedance.sdk.component.ed.ZAy

import java.io.InterruptedIOException

class Monitor {
    fun NJ() = uLe()

    fun uLe() {
        if (Thread.currentThread().isInterrupted) throw InterruptedIOException()
    }
}
