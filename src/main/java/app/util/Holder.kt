/*
 * Wraps one untyped payload and an integer kind, and implements many listener, reader and callback
 * interfaces. Each method casts payload to the one type it needs, so an instance only works for
 * the methods that match what it was built with; any other call fails with ClassCastException. The
 * secondary constructors choose payload and kind together, and the Int constructor asks
 * initialPayload to build a payload for the kind. Menu calls go through a MenuHolder or
 * MenuDelegate payload, DASH load callbacks go through a DashSourceHolder, and getState and
 * setState share one state flow.
 */
package app.util

import accessibility.Callback
import collect.MapBuilder
import common.Cue
import common.LegacyContentInfo
import concurrent.PostRunnable
import coroutines.TaskContinuation
import dash.DashSourceHolder
import drm.WidevineUuids
import events.ListenerRegistry
import flow.StateFlowValue
import flow.StateHolderFactory
import fragment.FragmentListener
import fragment.ToolbarHelper
import imaging.ByteReader
import inject.ContextProvider
import loader.DataSpec
import loader.LoadErrorAction
import loader.LoadErrorActions
import loader.MediaSourceEventListener
import media.EventListener
import media.MediaLog
import media.ObjectPool
import menu.MenuBuilder
import menu.MenuDelegate
import menu.MenuItemEvent
import menu.MenuItemImpl
import menu.MenuPresenter
import metadata.MetadataListener
import os.HandlerApi28
import pool.TimeoutDelegate
import app.ads.MenuHolder
import app.ads.Observer
import app.ads.ResultListener
import scheduling.TaskScheduler
import storage.ChannelSource
import state.StateListener
import store.DataState
import store.ErrorState
import store.IdleState
import store.LoadingState
import store.PlayerState
import textview.TextViewHelper
import types.TypeToken
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.gson.JsonElement
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.internal.bind.TreeTypeAdapter
import com.video.downloader.player.PlayerActivity
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.exoplayer2.drm.DrmSession.DrmSessionException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.security.MessageDigest
import java.util.Collections
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * payload is mutable and unchecked. kind is read only by toString, and by the Int constructor to
 * choose the payload.
 */
open class Holder(var payload: Any?, val kind: Int) : StateListener, ByteReader, MetadataListener, ToolbarHelper, MediaSourceEventListener, EventListener, OnCompleteListener<Any?>, Callback, ListenerRegistry, ResultListener, ChannelSource, MenuPresenter, Observer {

    constructor(context: PlayerActivity) : this(context, 10)

    /**
     * The entries are copied into a new HashMap before wrapping, so later changes to
     * builder.entries do not show through the read-only map.
     */
    constructor(builder: MapBuilder) : this(Collections.unmodifiableMap(HashMap(builder.entries)), 14)

    constructor(enabled: Boolean) : this(AtomicBoolean(enabled), 17)

    /**
     * Example: kind 19 gives ObjectPool(10), kind 3 gives a null payload, and any kind not listed
     * gives a fresh 4-byte ByteBuffer.
     */
    constructor(initialKind: Int) : this(initialPayload(initialKind), initialKind)

    constructor(view: TextView) : this(TextViewHelper(view), 21)

    /**
     * The payload type depends on the SDK level, but kind is 0 in both cases.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri) : this(
        if (Build.VERSION.SDK_INT >= 25) {
            ContentInfoApi25(contentUri, description, linkUri)
        } else {
            LegacyContentInfo(contentUri, description, linkUri, 15)
        },
        0
    )

    /**
     * value and data are ignored. Only the scheme UUID is kept, with kind 25.
     */
    constructor(schemeUuid: UUID, value: Int, data: ByteArray) : this(schemeUuid, 25)

    override fun onIntEvent(value: Int) {
    }

    override fun notifyChanged(menu: MenuBuilder, closeAll: Boolean) {
        // For a MenuItemImpl, the root of its parent menu is closed first. The change is then
        // forwarded to the holder's callback, if one is set.
        when (menu) {
            is MenuItemImpl -> menu.parentMenu.rootMenu().close(false)
        }
        (payload as MenuHolder).callback?.notifyChanged(menu, closeAll)
    }

    override fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
        // A null value returns before anything is digested, so the key bytes are added only for
        // non-null values. A non-Int value throws ClassCastException.
        val integer = value as Int? ?: return

        digest.update(keyBytes)

        // The shared 4-byte buffer is rewound and refilled under its own lock.
        synchronized(payload as ByteBuffer) {
            ((payload as ByteBuffer) as Buffer).position(0)
            // putInt writes the value big-endian from position 0 and array() hands back the whole
            // backing array, so the buffer must hold exactly 4 bytes. For example, value 1 digests
            // 00 00 00 01.
            digest.update((payload as ByteBuffer).putInt(integer).array())
        }
    }

    override fun onLoadStarted(loadable: DataSpec, startMs: Long, durationMs: Long, released: Boolean) {
    }

    /**
     * The high byte is read first. For example, bytes 0x12 then 0x34 give 0x1234. Reaching the end
     * of the stream on either read throws EndOfFileException.
     */
    override fun readUnsignedShort(): Int = (readByte().toInt() shl 8) or readByte().toInt()
    override fun openChannel(): FileChannel {
        // Each call opens a new stream on the File payload, and closing the returned channel is
        // left to the caller.
        return FileInputStream(payload as File).channel
    }

    override fun readByte(): Short {
        val value = (payload as InputStream).read()
        // read gives 0..255 or -1. The end-of-stream marker is turned into an exception, so
        // callers never see -1 as a byte.
        if (value == -1) throw EndOfFileException()
        return value.toShort()
    }

    override fun get(): Any {
        // The package name comes from the Context given by the provider. A null result is turned
        // into NullPointerException, so this method never returns null.
        return ((payload as ContextProvider).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }

    override fun onSubMenuOpened(menu: MenuBuilder): Boolean {
        val holder = payload as MenuHolder
        // The holder's own menu is not forwarded and reports false.
        if (menu === holder.menu) {
            return false
        }
        (menu as MenuItemImpl).item
        // Without a callback the result is false.
        return holder.callback?.onSubMenuOpened(menu) ?: false
    }

    override fun onProgress(value: Int) {
    }

    fun onMediaEvent(cue: Cue) {
    }

    fun fromJsonTree(json: JsonElement?, type: Class<*>): Any? {
        val gson = (payload as TreeTypeAdapter<*>).gson
        val typeToken = TypeToken<Any?>(type)
        // A null tree gives null without calling gson.
        if (json == null) {
            return null
        }
        // The tree is read through a JsonTreeReader, so the gson instance of the payload adapter
        // converts it to the requested type.
        return gson.fromJson(JsonTreeReader(json), typeToken)
    }

    /**
     * Only callbacks posted with this menu as token are removed, and that is the token
     * scheduleNext uses.
     */
    override fun cancelPending(menu: MenuBuilder, item: MenuItem) {
        (payload as MenuDelegate).hoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun swipeOut(view: View): Boolean {
        val behavior = payload as SwipeDismissBehavior<*>
        // A view that cannot be dismissed is left untouched and false is returned.
        return if (behavior.canSwipeDismissView(view)) {
            val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

            // When swipeDirection is 0 in RTL layout, or 1 in LTR layout, the view moves one width
            // to the left. Otherwise it moves one width to the right.
            val offset = if (behavior.swipeDirection == 0 && isRtl ||
                behavior.swipeDirection == 1 && !isRtl
            ) -view.width else view.width

            // Example: a 300 px wide LTR view with swipeDirection 1 moves by -300. The view is
            // then made fully transparent.
            view.offsetLeftAndRight(offset)
            view.alpha = 0F
            true
        } else false
    }

    override fun scheduleNext(menu: MenuBuilder, item: MenuItemEvent) {
        with(payload as MenuDelegate) {
            hoverHandler.run {
                // Every pending callback on the handler is cleared, whatever its token, before
                // anything new is posted.
                removeCallbacksAndMessages(null)

                // A menu not found in showingMenus gives -1, and then nothing is posted.
                showingMenus.indexOfFirst { it.menu === menu }
                    .takeIf { it != -1 }
                    ?.let {
                        // The runnable gets the next showing menu, or null when this menu is last;
                        // for example, index 2 of 3 menus gives null. It is posted with the menu
                        // as token, 200 ms ahead on the uptime clock.
                        postAtTime(
                            PostRunnable(
                                this@Holder,
                                showingMenus.getOrNull(it + 1),
                                item,
                                menu,
                                1
                            ),
                            menu,
                            SystemClock.uptimeMillis() + 200L
                        )
                    }
            }
        }
    }

    override fun onLoadError(
        loadable: DataSpec,
        startMs: Long,
        durationMs: Long,
        e: IOException,
        errorCount: Int
    ): LoadErrorAction {
        // errorCount is not read. Every failure logs the error, forces a manifest reload and
        // returns NO_RETRY.
        val source = (payload as DashSourceHolder).source
        MediaLog.logError("DashMediaSource", "Failed to resolve time offset.", e)
        source.reloadManifest(true)
        return LoadErrorActions.NO_RETRY
    }

    override fun onComplete(task: Task<Any?>) {
        val continuation = payload as TaskContinuation<Any?>

        // An exception wins over cancellation. Cancellation is checked only when there is no
        // exception, and otherwise the task result resumes the continuation.
        task.exception?.let {
            continuation.resumeWith(Result.failure(it))
        } ?: run {
            if (task.isCanceled) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(Result.success(task.result))
            }
        }
    }

    override fun onLoadCompleted(loadable: DataSpec, startMs: Long, durationMs: Long) {
        val holder = payload as DashSourceHolder
        // The flag is read under MediaLog.lock. When it is false, this takes the same path as
        // onLoadError, with a wrapped ConcurrentModificationException as the logged error.
        val initialized = synchronized(MediaLog.lock) { MediaLog.initialized }
        if (!initialized) {
            val e = IOException(ConcurrentModificationException())
            val source = holder.source
            MediaLog.logError("DashMediaSource", "Failed to resolve time offset.", e)
            source.reloadManifest(true)
            return
        }

        // Reached only when MediaLog reports that it is initialized.
        holder.onTimeResolved()
    }

    fun getState(): PlayerState {
        // Unchecked cast. setState only ever stores values read as PlayerState.
        return (payload as StateFlowValue<*>).value as PlayerState
    }

    fun getDrmError(): DrmSessionException? {
        // Null means there is no error. A payload of any other type throws.
        return payload as DrmSessionException?
    }

    /**
     * Does not depend on the payload.
     */
    val uuid: UUID
        get() = WidevineUuids.SCHEME_UUID

    override fun skip(count: Long): Long {
        val stream = (payload as InputStream)
        // A negative count skips nothing.
        if (count < 0) return 0L

        var remaining = count

        while (remaining > 0) {
            val skipped = stream.skip(remaining)
            // When skip makes no progress, one byte is read to tell a stall from the end. -1 stops
            // the loop, and any other byte counts as one skipped.
            if (skipped <= 0L) {
                val i = stream.read()
                if (i == -1) break
                remaining--
            } else {
                remaining -= skipped
            }
        }

        // The result is the number of bytes actually skipped. Example: count 10 with 4 bytes left
        // has skip return 4, then 0, then read returns -1, so the result is 10 - 6 = 4.
        return count - remaining
    }

    val version: Int
        get() = 1

    fun onSubtitleCues(cue: Cue) {
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 7 adds the fragment, and the payload must then be null or a
            // FragmentListener.
            7 -> "${super.toString()}{fragment=${payload as FragmentListener?}}"

            else -> super.toString()
        }
    }

    // Retries until the state flow accepts the chosen value.
    fun setState(newState: PlayerState) {
        // A compare-and-set loop: if another thread changes the value between the read and the
        // swap, the loop runs again with the fresh state.
        val stateFlow = payload as StateFlowValue<Any?>

        while (true) {
            val currentState = stateFlow.value as PlayerState

            // ErrorState and IdleState are always replaced. A DataState yields only to a newer
            // version; for example, current version 3 with new version 2 keeps version 3. A
            // LoadingState is never replaced here.
            val newStateValue = when (currentState) {
                is ErrorState, IdleState -> newState
                is DataState -> if (newState.version > currentState.version) newState else currentState
                is LoadingState -> currentState
            }

            // Keeping currentState still succeeds when nothing changed in the meantime, so the
            // loop ends without altering the value.
            if (stateFlow.compareAndSet(currentState, newStateValue)) break
        }
    }

    companion object {
        /**
         * Kinds not listed get a 4-byte ByteBuffer, which is the buffer updateDigest refills.
         */
        private fun initialPayload(kind: Int): Any? = when (kind) {
            3 -> null
            5 -> {
                // Both branches build the handler on the main looper.
                val mainLooper = Looper.getMainLooper()
                if (Build.VERSION.SDK_INT >= 28) {
                    HandlerApi28.createAsync(mainLooper)
                } else {
                    // Below API 28 the Handler(Looper, Callback, boolean) constructor is looked up reflectively.
                    try {
                        Handler::class.java
                            .getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                            .newInstance(mainLooper, null, true)
                    } catch (e: IllegalAccessException) {
                        // If the constructor cannot be found or used, the failure is logged and a
                        // plain Handler(mainLooper) is returned.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        // A failure inside the constructor is unwrapped. RuntimeException and
                        // Error are rethrown as they are, and any other cause is wrapped in
                        // RuntimeException.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
            }
            // The state flow starts at IdleState, which setState replaces unconditionally.
            8 -> StateHolderFactory.create(IdleState)
            19 -> ObjectPool(10)
            24 -> TimeoutDelegate(TaskScheduler.DEFAULT)
            else -> ByteBuffer.allocate(4)
        }
    }
}
