/*
 * Names each new thread with the prefix and a running count, so the first thread is prefix-1.
 */
package threads

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class PoolThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(r: Runnable) = Thread(r, name + "-" + count.incrementAndGet())
}
