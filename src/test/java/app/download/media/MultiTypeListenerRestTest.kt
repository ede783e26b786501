/*
 * Covers more roles of MultiTypeListener, whose behaviour depends on the object and int it is
 * built from. A ParcelFileDescriptor yields a FileChannel, a context provider yields an events
 * database helper, an audio renderer forwards sink errors, plain ints give a lookup cache or a
 * flag list, a thread factory gives a pool, and a window manager gives the default display. Posted
 * work is delivered only when idle() drains the main looper.
 */
package app.download.media

import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.Display
import android.view.WindowManager
import audio.AudioEventDispatcher
import audio.AudioRenderer
import descriptors.Descriptor
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import provider.ValueProvider
import schema.CacheKey
import threads.PoolThreadFactory

@RunWith(RobolectricTestRunner::class)
class MultiTypeListenerRestTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Runs the tasks queued on the main looper so far, so posted callbacks fire before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun channelReadsFilesAndRejectsOthers() {
        val f = File(ctx.cacheDir, "c").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY)
        // The file holds three bytes, so a read into an eight-byte buffer returns 3.
        assertEquals(3, MultiTypeListener(pfd, 0).openChannel().read(ByteBuffer.allocate(8)))
        // Robolectric backs all descriptors with files: fake a socket's size.
        var closed = false
        val socket = object : ParcelFileDescriptor(pfd) {
            override fun getStatSize() = -1L
            override fun close() {
                closed = true
                super.close()
            }
        }
        // A stat size of -1 is rejected with IllegalArgumentException, and the descriptor is
        // closed all the same.
        assertThrows(IllegalArgumentException::class.java) { MultiTypeListener(socket, 0).openChannel() }
        assertTrue(closed)
    }

    @Test
    fun eventsDatabaseOpens() {
        // Built on a context provider, get() returns the events database helper.
        val h = MultiTypeListener(ValueProvider { ctx }, 0).get() as EventsDatabaseHelper
        assertEquals("com.google.android.datatransport.events", h.databaseName)
        val db = h.writableDatabase
        // Writing and then reading back one row shows the events table exists with these columns.
        db.execSQL("INSERT INTO events (name, payload, timestamp_ms) VALUES (?, ?, ?)", arrayOf("e", byteArrayOf(7), 5L))
        db.rawQuery("SELECT name FROM events WHERE timestamp_ms = ?", arrayOf("5")).use {
            assertTrue(it.moveToFirst())
            assertEquals("e", it.getString(0))
        }
        h.close()
    }

    @Test
    fun audioSinkErrorIsLoggedAndPosted() {
        val got = ArrayList<Exception>()
        val e = Exception()
        // With a handler the error is posted, so nothing arrives until the looper runs.
        MultiTypeListener(AudioRenderer(AudioEventDispatcher(Handler(Looper.getMainLooper())) { got.add(it) }), 0)
            .onAudioSinkError(e)
        assertTrue(got.isEmpty())
        idle()
        assertEquals(listOf(e), got)
        // Without a handler nothing is delivered, yet both calls log under the renderer tag.
        MultiTypeListener(AudioRenderer(AudioEventDispatcher(null) { got.add(it) }), 0).onAudioSinkError(e)
        idle()
        assertEquals(1, got.size)
        assertEquals(2, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").size)
    }

    @Test
    fun lookupsFlagsPayloads() {
        val cache = MultiTypeListener(19)
        val d = object : Descriptor {}
        val k = CacheKey()
        (cache.target as ConcurrentHashMap<Any, Any>)[d] = mapOf(k to "v")
        assertEquals("v", cache.lookup(d, k))
        // A miss on either the key or the descriptor returns null instead of throwing.
        assertNull(cache.lookup(d, CacheKey()))
        assertNull(cache.lookup(object : Descriptor {}, k))
        val flags = MultiTypeListener(5)
        // addFlagIf adds the flag only when its condition is true, so only 3 is kept.
        flags.addFlagIf(3, true)
        flags.addFlagIf(4, false)
        assertEquals(listOf(3), flags.target)
        // toString includes the fragment for the int 2 but leaves it out for 3.
        assertTrue(MultiTypeListener("F", 2).toString().endsWith("{fragment=F}"))
        assertFalse(MultiTypeListener("F", 3).toString().contains("F}"))
    }

    @Test
    fun poolRunsTasksAndDisplayIsHandedOn() {
        val pool = MultiTypeListener(PoolThreadFactory("p")).target as ThreadPoolExecutor
        // The pool's first thread comes from PoolThreadFactory, so it is named p-1.
        assertEquals("p-1", pool.submit(Callable { Thread.currentThread().name }).get())
        pool.shutdown()
        var shown: Display? = null
        // The display reaches the listener before the call returns, since the assertion runs
        // without idling.
        MultiTypeListener(ctx.getSystemService(WindowManager::class.java), 0).applyDefaultDisplay { shown = it }
        assertEquals(Display.DEFAULT_DISPLAY, shown!!.displayId)
    }
}
