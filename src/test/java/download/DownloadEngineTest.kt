/*
 * Runs the download engine against an in-process HTTP server that serves two fixed bodies, plus a
 * freed port that refuses connections. The first test queues three items, pumps the main looper by
 * hand to catch every list the manager publishes, then checks the saved bytes, the final states
 * and that a new manager restores them. The second drives the ranged writer through enqueued ed_2
 * calls and direct ZAy calls, checking the appended bytes and each error code.
 */
package download

import android.os.Looper
import app.ads.AdCallbackWrapper
import com.bytedance.sdk.component.ed.ZAy.GEA
import com.bytedance.sdk.component.ed.ZAy.bzE
import com.bytedance.sdk.component.ed.ZAy.ed_2
import com.sun.net.httpserver.HttpServer
import listeners.DownloadsReadyListener
import media.MediaInfo
import mediatask.DownloadMediaTask
import mediatask.TaskState
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {
    /**
     * Sizes and byte patterns differ, so the joined-file check below catches items saved out of
     * order or cut short.
     */
    private val a = ByteArray(20000) { (it * 3).toByte() }
    private val b = ByteArray(3000) { (it * 7).toByte() }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = mapOf("/a" to a, "/b" to b)[ex.requestURI.path]
            if (body == null) ex.sendResponseHeaders(404, -1) else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
            ex.close()
        }
        start()
    }
    /**
     * Binding port 0 and closing the socket at once leaves a freed loopback port, so requests to
     * it normally fail to connect.
     */
    private val closed = "http://127.0.0.1:" + ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort } + "/x"

    private fun url(p: String) = "http://127.0.0.1:${server.address.port}$p"

    @After
    fun stop() = server.stop(0)

    @Test
    fun enqueueDownloadsItemsInTurnAndSavesTheList() {
        val app = RuntimeEnvironment.getApplication()
        val m = MediaDownloadManager(app)
        m.enqueue(MediaInfo("k1", "mp4", listOf(url("/a"), url("/b"))), false)
        m.enqueue(MediaInfo("k2", "mp4", listOf(url("/none"))), false)
        m.enqueue(MediaInfo("k3", "mp4", listOf(closed)), false)
        // The task objects come from this first list and their state is read as they run; later
        // lists are only compared by identity.
        val tasks = m.downloadItems.value.map { it as DownloadMediaTask }
        val seen = ArrayList<String>()
        var last = m.downloadItems.value
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // One event at a time, so each new list the manager publishes is seen.
        while (tasks.any { it.state < TaskState.COMPLETED }) {
            assertTrue(System.currentTimeMillis() < end)
            // Running one task per pass keeps every published list visible. When the looper is
            // idle the downloads are still going on elsewhere, so the loop waits briefly, and the
            // deadline fails the test after 20 seconds.
            if (main.isIdle) Thread.sleep(10) else main.runOneTask()
            if (m.downloadItems.value !== last) {
                last = m.downloadItems.value
                seen += tasks[0].items.map { it.state }.toString()
            }
        }
        // The item files, read in order, must join to a then b, so item 0 saved /a in full and
        // item 1 saved /b in full.
        assertArrayEquals(a + b, tasks[0].items.fold(ByteArray(0)) { r, i -> r + i.task.entry.file.readBytes() })
        val text = { l: List<*> -> l.map { it as DownloadMediaTask; "${it.media.mediaKey} ${it.state} ${it.error}" }.toString() }
        val expected = "[k1 COMPLETED null, k2 FAILED server_canceled_exception, k3 FAILED connect_exception]"
        assertEquals(expected, text(tasks))
        // Start and progress events; items in turn.
        assertTrue(seen.count { it == "[RUNNING, PENDING]" } > 1 && seen.count { it == "[COMPLETED, RUNNING]" } > 1)

        // A second manager on the same application must restore the same three tasks, with their
        // states and errors, from what the first saved.
        val again = MediaDownloadManager(app)
        again.loadSource.task.addOnCompleteListener(DownloadsReadyListener(again, 4))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(expected, text(again.downloadItems.value))
    }

    /**
     * Runs a call against a DownloadTask on a temp file that holds 1000 bytes of 9, passing 1000
     * as its offset, and logs each error as code and message and the finish as done.
     */
    private fun ranged(call: (AdCallbackWrapper) -> Unit): Pair<File, List<String>> {
        val f = File.createTempFile("rng", null)
        f.writeBytes(ByteArray(1000) { 9 })
        val out = ArrayList<String>()
        call(AdCallbackWrapper(DownloadTask(f, 1000, { c, msg -> out += "$c $msg" }, { out += "done" })))
        return f to out
    }

    @Test
    fun rangedWriterWritesBodyAfterOffsetAndReportsErrors() {
        // The 20000-byte body goes after the existing 1000 bytes, giving a 21000-byte file.
        val (f, out) = ranged { ed_2(url("/a"), 1000).enqueue(it) }
        assertEquals(listOf("done"), out)
        assertArrayEquals(ByteArray(1000) { 9 } + a, f.readBytes())

        val call = ed_2(closed, 0)
        assertEquals(listOf("404 Not Found"), ranged { ed_2(url("/none"), 0).enqueue(it) }.second)
        assertTrue(ranged { call.enqueue(it) }.second.single().startsWith("30000 "))
        // Direct ZAy calls skip the network: a null bzE gives 30002, a GEA with no stream gives
        // 30003, and a stream that throws gives 30001 with the exception's message.
        assertEquals(listOf("30002 response is empty"), ranged { it.ZAy(call, null as bzE?) }.second)
        assertEquals(listOf("30003 input_stream is empty"), ranged { it.ZAy(call, bzE(200, "OK", GEA(5, null))) }.second)
        val broken = object : InputStream() {
            override fun read(): Int = throw IOException("boom")
        }
        assertEquals(listOf("30001 boom"), ranged { it.ZAy(call, bzE(200, "OK", GEA(5, broken))) }.second)
        // A full disk: the failed write is reported, not dropped.
        val full = ArrayList<String>()
        // Every write to /dev/full fails, so this check needs a host that provides that device.
        AdCallbackWrapper(DownloadTask(File("/dev/full"), 0, { c, _ -> full += "$c" }, { full += "done" }))
            .ZAy(call, bzE(200, "OK", GEA(5, "hello".byteInputStream())))
        assertEquals(listOf("30001"), full)
    }
}
