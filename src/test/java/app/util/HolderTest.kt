/*
 * Tests the roles of Holder, which behaves according to what it wraps. It covers a header reader
 * over a stream, a digest updater, a Task-to-coroutine bridge, a version-gated PlayerState, a DASH
 * time-sync load callback, a swipe-dismiss helper, a file channel, a context lookup, a Gson tree
 * adapter and a fragment toString. Each test builds one Holder and checks only its observable
 * effects, often with worked byte values.
 */
package app.util

import android.net.Uri
import android.os.*
import android.view.View
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.gms.tasks.*
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.*
import com.google.gson.internal.bind.TreeTypeAdapter
import dash.*
import fragment.FragmentListener
import inject.ContextProvider
import kotlinx.coroutines.*
import loader.*
import media.MediaLog
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import store.*
import java.io.*
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class HolderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsHeaderBytes() {
        // The stream's skip always returns 0, so any bytes skipped below are counted by Holder's
        // own reads.
        val s = object : ByteArrayInputStream(byteArrayOf(0x12, 0x34, -1, 1, 2, 3)) {
            override fun skip(n: Long) = 0L
        }
        val r = Holder(s, 0)
        // 0x12 then 0x34, read big-endian, give 0x1234.
        assertEquals(0x1234, r.readUnsignedShort())
        // The byte -1 reads back unsigned as 255.
        assertEquals(255.toShort(), r.readByte())
        // A negative skip returns 0; skipping 2 consumes bytes 1 and 2; only the 3 is left, so
        // asking for 10 returns 1.
        assertEquals(listOf(0L, 2L, 1L), listOf(r.skip(-1), r.skip(2), r.skip(10)))
        // Reading past the end throws EndOfFileException.
        assertThrows(EndOfFileException::class.java) { r.readByte() }
    }

    @Test
    fun digestAddsKeyAndValue() {
        val md = MessageDigest.getInstance("MD5")
        val h = Holder(1)
        // Each key byte is followed by its value as four big-endian bytes: 258 gives 0,0,1,2 and
        // -1 gives four 0xFF bytes; a null value adds nothing, not even its key.
        for ((k, v) in listOf(7 to 258, 8 to null, 9 to -1)) h.updateDigest(byteArrayOf(k.toByte()), v, md)
        val want = byteArrayOf(7, 0, 0, 1, 2, 9, -1, -1, -1, -1)
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(want), md.digest())
    }

    /**
     * Unconfined starts the coroutine at once on this thread; Holder with kind 4 is the completion
     * listener that resumes the continuation.
     */
    private fun await(t: Task<Any?>) = CoroutineScope(Dispatchers.Unconfined).async {
        suspendCancellableCoroutine<Any?> { c -> t.addOnCompleteListener(Holder(c, 4)) }
    }

    @Test
    fun taskResumesCoroutine() {
        val (ok, bad) = List(2) { TaskCompletionSource<Any?>() }
        val cts = CancellationTokenSource()
        // gone's task is cancelled through this token.
        val gone = TaskCompletionSource<Any?>(cts.token)
        val (a, b, c) = listOf(ok, bad, gone).map { await(it.task) }
        ok.setResult("r")
        bad.setException(IOException())
        cts.cancel()
        // Completion listeners are delivered on the main thread, so the looper must run before the
        // results are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        // Success resumes with the result, failure with its exception, and cancellation with
        // CancellationException.
        assertEquals(listOf("r", true, true), listOf(a.getCompleted(), b.getCompletionExceptionOrNull() is IOException, c.getCompletionExceptionOrNull() is CancellationException))
    }

    @Test
    fun playerStateRules() {
        val h = Holder(8)
        // A new holder starts at IdleState.
        assertSame(IdleState, h.getState())
        val d2 = DataState(null, 2)
        val l = LoadingState(3)
        // Version 0 is applied, then version 2 replaces it, and the older version 1 is ignored.
        for (s in listOf(ErrorState(Exception(), 0), d2, DataState(null, 1))) h.setState(s)
        assertSame(d2, h.getState())
        // Loading at version 3 wins because it is newer; IdleState has version 0 and is ignored.
        h.setState(l)
        h.setState(IdleState)
        assertSame(l, h.getState())
    }

    @Test
    fun dashTimeSync() {
        val log = StringBuilder()
        // log records R plus the source callback's boolean, and T each time the time is resolved.
        val h = Holder(object : DashSourceHolder {
            override val source = DashSource { log.append("R$it ") }
            override fun onTimeResolved() { log.append("T") }
        }, 0)
        val spec = DataSpec(Uri.EMPTY)
        // A load error always gives NO_RETRY.
        assertSame(LoadErrorActions.NO_RETRY, h.onLoadError(spec, 0, 0, IOException(), 1))
        h.onLoadCompleted(spec, 0, 0)
        MediaLog.initialized = true
        h.onLoadCompleted(spec, 0, 0)
        // Across the error and the two completions, the source callback runs twice with true, and
        // the time is resolved once, by the completion after MediaLog.initialized is set.
        assertEquals("Rtrue Rtrue T", log.toString())
        assertEquals(2, ShadowLog.getLogsForTag("DashMediaSource").size)
    }

    /**
     * Lays out a view 100 pixels wide, swipes it with the given swipe and layout directions, and
     * returns its final left edge.
     */
    private fun swipe(dir: Int, rtl: Boolean, can: Boolean = true): Int {
        val v = object : View(app) {
            override fun getLayoutDirection() = if (rtl) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
        }
        v.layout(0, 0, 100, 10)
        val b = object : SwipeDismissBehavior<View>() {
            override fun canSwipeDismissView(view: View) = can
        }.apply { swipeDirection = dir }
        // A successful swipe also fades the view to alpha 0; when dismissal is refused, swipeOut
        // reports false.
        assertEquals(can, Holder(b, 0).swipeOut(v) && v.alpha == 0f)
        return v.left
    }

    @Test
    fun swipeOut() {
        // Direction 1 in LTR and 0 in RTL move the view left by its width; 0 in LTR and 2 in RTL
        // move it right; a refused swipe leaves it at 0.
        assertEquals(listOf(-100, -100, 100, 100, 0), listOf(swipe(1, false), swipe(0, true), swipe(0, false), swipe(2, true), swipe(1, false, false)))
    }

    class Item(var n: Int = 0)

    @Test
    fun theRest() {
        val f = File.createTempFile("hhh", null).apply { writeText("abc") }
        /**
         * The temp file holds three characters, so the channel's size is 3.
         */
        assertEquals(3L, Holder(f, 0).openChannel().use { it.size() })
        /**
         * The context-provider role returns the package name.
         */
        assertEquals(app.packageName, Holder(ContextProvider { app }, 0).get())
        val json = JsonElement(JSONObject("""{"n":5}"""))
        /**
         * The tree adapter builds an Item from the JSON tree and sets n to 5.
         */
        val item = Holder(TreeTypeAdapter<Any>(Gson()), 0).fromJsonTree(json, Item::class.java) as Item
        assertEquals(5, item.n)
        val l = object : FragmentListener {}
        /**
         * With kind 7, toString includes the fragment.
         */
        assertTrue(Holder(l, 7).toString().endsWith("{fragment=$l}"))
    }
}
