/*
 * Adapts one held object to several unrelated callback interfaces, chosen by which constructor
 * built the instance, and records that choice in an integer key. Download task events take one of
 * two paths: with key 13 they update a media task's item and task states in place, and with other
 * keys they are wrapped in runnables posted to a Handler. Two large methods decode EBML integer
 * and binary elements for a Matroska extractor, keeping block-parsing progress in the extractor's
 * own fields. The remaining methods forward menu, window-inset, display, file-channel,
 * database-helper, audio-error and cache-lookup calls to the held object.
 */
package app.download.media

import android.content.Context
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.work.impl.WorkDatabase

import audio.AudioEventRunnable
import audio.AudioRenderer

import breakpoint.BreakpointRecord

import callback.FetchRunnable
import callback.HeaderRunnable

import cause.EndReason
import cause.ResumeCause

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ParserException
import com.liulishuo.okdownload.core.exception.FileBusyAfterRunException
import com.liulishuo.okdownload.core.exception.InterruptException
import com.liulishuo.okdownload.core.exception.NetworkPolicyException
import com.liulishuo.okdownload.core.exception.PreAllocateException
import com.liulishuo.okdownload.core.exception.ResumeFailedException
import com.liulishuo.okdownload.core.exception.RetryException
import com.liulishuo.okdownload.core.exception.SQLiteException
import com.liulishuo.okdownload.core.exception.ServerCanceledException

import common.IntCollector
import common.TaskRunnable

import connect.ConnectEndRunnable

import descriptors.Descriptor

import dispatcher.EventDispatcher

import display.DisplayListener

import downloader.TransferTask

import extractor.CryptoSettings
import extractor.InputSource

import factory.ValueFactory

import fragment.FragmentCallback

import insets.InsetsCompat
import insets.InsetsListener

import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import javax.net.ssl.SSLException

import mediatask.DownloadMediaTask
import mediatask.ItemState
import mediatask.TaskState

import menu.MenuCallback
import menu.MenuModel

import mkv.MkvExtractor
import mkv.Track

import org.chromium.net.CronetListener

import provider.ValueProvider

import schema.CacheKey

import sheet.EdgeToEdgeCallback
import sheet.SheetDialog

import storage.ChannelSource

import store.EntryStore

import taskevents.CacheHolder

import tasks.TaskEventRunnable
import tasks.TaskLog

import threads.PoolThreadFactory

import util.MediaLog

import video.ColorInfoUtil
import video.DisplayHelper

import widget.MenuItemClickListener

/**
 * Only the task-event methods and toString test the key. Every other method casts target straight
 * to the type it needs, so it only works on an instance built with that type, and any other target
 * fails the cast.
 */
class MultiTypeListener(@JvmField var target: Any?, @JvmField val key: Int) : ChannelSource,
    FragmentCallback, ValueFactory, DisplayHelper, InsetsListener, CronetListener, MenuCallback,
    MenuItemClickListener {

    /**
     * Wraps the text field in an EventDispatcher and tags the instance with key 16.
     */
    constructor(appCompatEditText: EditText) : this(
        EventDispatcher(appCompatEditText), 16
    )

    /**
     * A pool with no core threads, no thread limit and a SynchronousQueue hands each task straight
     * to a thread. It starts a new thread whenever none is idle, and idle threads exit after 60
     * seconds.
     */
    constructor(threadFactory: PoolThreadFactory) : this(
        ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            threadFactory
        ), 27
    )

    /**
     * Key 13 selects the branch in each task-event method that updates the media task directly
     * instead of posting to a Handler.
     */
    constructor(downloadMediaTask: DownloadMediaTask) : this(downloadMediaTask, 13)

    constructor(workDatabase: WorkDatabase) : this(workDatabase, 12)

    /**
     * Builds a fresh target from the key alone. For example, key 19 yields the ConcurrentHashMap
     * that lookup casts to, key 5 yields the IntCollector that addFlagIf needs, and any unlisted
     * key gets an AtomicInteger starting at 0.
     */
    constructor(key: Int) : this(
        when (key) {
            4 -> CopyOnWriteArrayList<Any?>()

            5 -> IntCollector(5)

            7 -> AtomicReference<Any?>(null)

            8 -> AtomicBoolean(false)

            19 -> ConcurrentHashMap<Any, Any>(16)

            22 -> EntryStore()

            28 -> LinkedHashSet<Any?>()

            // Key 29 leaves target null, so any method here that casts target would throw.
            29 -> null

            else -> AtomicInteger(0)
        }, key
    )

    /**
     * Passes the mode change on to the menu view's builder callback, and does nothing when that
     * callback is null.
     */
    override fun onMenuChanged(menu: MenuModel?) {
        val menuCallback = (target as ActionMenuView).mMenuBuilderCallback
        menuCallback?.onMenuModeChange(menu)
    }

    override fun onMenuItemClick(menu: MenuModel?, item: MenuItem?): Boolean {
        // Returns false when the menu view has no click listener. A listener that is present must
        // be a MultiTypeListener holding a Toolbar, or the cast throws.
        val listener = (target as ActionMenuView).mOnMenuItemClickListener
        // The action menu's click listener wraps the owning toolbar
        return listener != null &&
            ((listener as MultiTypeListener).target as Toolbar).menuItemHandler.onMenuItemSelected(item)
    }

    override fun applyDefaultDisplay(listener: DisplayListener) {
        // Reports the window manager's default display to the listener synchronously, within this
        // call.
        listener.onDisplayChanged((target as WindowManager).defaultDisplay)
    }

    override fun onApplyWindowInsets(view: View?, insets: InsetsCompat): InsetsCompat {
        val dialog = target as SheetDialog
        // Unregisters the previous callback before replacing it, so the sheet behaviour never
        // keeps one built from stale insets.
        val oldCallback = dialog.edgeToEdgeCallback
        if (oldCallback != null) {
            dialog.behavior.callbacks.remove(oldCallback)
        }
        // A new callback is built from the insets of each pass and attached to the dialog's
        // window.
        val newCallback = EdgeToEdgeCallback(dialog.bottomSheet, insets)
        dialog.edgeToEdgeCallback = newCallback
        newCallback.setWindow(dialog.window)
        val behavior = dialog.behavior
        // Reads the callback back from the dialog rather than reusing the local, so what gets
        // registered is whatever the dialog holds now.
        val current = dialog.edgeToEdgeCallback
        val callbacks = behavior.callbacks
        // The contains check stops the same callback from being added twice.
        if (!callbacks.contains(current)) {
            callbacks.add(current)
        }
        // Returns the insets unchanged, so they are not consumed here and keep reaching other
        // listeners.
        return insets
    }

    /**
     * Needs an IntCollector target, as the key-5 constructor creates. A false condition leaves the
     * collector unchanged.
     */
    fun addFlagIf(flag: Int, condition: Boolean) {
        val flags = target as IntCollector
        if (condition) {
            flags.add(flag)
        }
    }

    /**
     * Nothing is registered by this adapter, so there is nothing to release.
     */
    override fun unregister() {
    }

    @Throws(IOException::class)
    override fun openChannel(): FileChannel {
        (target as ParcelFileDescriptor).run {
            // ParcelFileDescriptor reports a stat size of -1 when the descriptor is not a regular
            // file, such as a pipe or socket. The descriptor is closed before throwing so it does
            // not stay open.
            if (statSize == -1L) {
                close()
                throw IllegalArgumentException("Not a file: $this")
            }
            // The auto-close stream takes ownership of the descriptor, so closing the stream or
            // the returned channel also closes the descriptor.
            return ParcelFileDescriptor.AutoCloseInputStream(this).channel
        }
    }

    /**
     * Handles a finished transfer. Key 13 updates the media task's items and overall state, and
     * other keys pass the task, cause and exception to the Handler.
     */
    fun onTaskEnd(task: TransferTask, cause: EndReason, exception: Exception?) {
        // Any key other than 13 wraps the event in a CacheHolder with a trailing 9 and posts it,
        // so handling runs on the Handler's thread instead of the caller's.
        when (key) {
            13 -> {
                val msg = "DownloadMediaInfoTaskListener taskEnd " + task.entry.url + " " + cause + " , " + exception
                TaskLog.debug(msg)
                val mediaTask = target as DownloadMediaTask
                val media = mediaTask.media
                val listener = mediaTask.listener
                val items = mediaTask.items
                val size = items.size
                // Every item whose task matches is updated, not just the first. COMPLETED marks it
                // COMPLETED, ERROR marks it FAILED, and any other cause leaves its state as it
                // was.
                for (index in 0 until size) {
                    val item = items[index]
                    if (item.task == task) {
                        if (EndReason.COMPLETED == cause) {
                            item.state = ItemState.COMPLETED
                            continue
                        }
                        if (EndReason.ERROR == cause) {
                            item.state = ItemState.FAILED
                        }
                    }
                }
                // After a completion the next pending item starts, and the listener hears
                // onChanged only once nothing is pending. With three items, the first completion
                // starts the second without notifying. A cause other than COMPLETED or ERROR only
                // produces the log line.
                if (cause == EndReason.COMPLETED) {
                    if (mediaTask.hasPendingItems()) {
                        mediaTask.startNextItem()
                    } else {
                        listener.onChanged(media)
                    }
                } else if (EndReason.ERROR == cause) {
                    mediaTask.state = TaskState.FAILED
                    // The type checks run in order and the first match names the error. A null
                    // exception, or one matching none of the listed types, reports
                    // error_download_internal.
                    listener.onStateChanged(
                        media, TaskState.FAILED,
                        when (exception) {
                            is NetworkPolicyException -> "network_policy_exception"
                            is SQLiteException -> "sqlite_exception"
                            is ResumeFailedException -> "resume_failed_exception"
                            is PreAllocateException -> "pre_allocate_exception"
                            is RetryException -> "retry_exception"
                            is ServerCanceledException -> "server_canceled_exception"
                            is FileBusyAfterRunException -> "file_busy_after_run_exception"
                            is InterruptException -> "interrupt_exception"
                            is SSLException -> "ssl_exception"
                            is ConnectException -> "connect_exception"
                            is UnknownHostException -> "unknown_host_exception"
                            else -> "error_download_internal"
                        }
                    )
                }
            }

            else -> {
                (target as Handler).post(CacheHolder(task, cause, exception, false, 9))
            }
        }
    }

    /**
     * Marks a started transfer's items as running. Key 13 updates the media task, and other keys
     * post a TaskRunnable tagged 19 to the Handler.
     */
    fun onTaskStart(task: TransferTask) {
        when (key) {
            13 -> {
                val msg = "DownloadMediaInfoTaskListener taskStart " + task.entry.url
                TaskLog.debug(msg)
                val mediaTask = target as DownloadMediaTask
                val items = mediaTask.items
                val size = items.size
                var runningCount = 0
                // The count includes every item already RUNNING, not just this task's. With one
                // item running and another starting, the count is 2. If no item matches and none
                // are running, the count is 0 and the task state is left alone.
                for (index in 0 until size) {
                    val item = items[index]
                    if (item.task == task) {
                        item.state = ItemState.RUNNING
                    }
                    if (ItemState.RUNNING == item.state) {
                        runningCount++
                    }
                }
                if (runningCount > 0) {
                    mediaTask.state = TaskState.RUNNING
                }
                // The listener is told on every start, even when the task state did not change.
                mediaTask.listener.onChanged(mediaTask.media)
            }

            else -> {
                (target as Handler).post(TaskRunnable(task, 19))
            }
        }
    }

    /**
     * With key 13 connection details are ignored. Other keys post the response code, block index
     * and header map to the Handler.
     */
    fun dispatchConnected(responseCode: Int, blockIndex: Int, task: TransferTask, headerFields: MutableMap<String, MutableList<String>>) {
        when (key) {
            13 -> {}

            else -> {
                (target as Handler).post(
                    ConnectEndRunnable(
                        responseCode, blockIndex, task, headerFields
                    )
                )
            }
        }
    }

    /**
     * Posts the same runnable type as dispatchResponseHeaders, differing only in the second
     * argument: 1 here against 0 there.
     */
    fun dispatchHeadersOnly(task: TransferTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
        when (key) {
            13 -> {}

            else -> {
                (target as Handler).post(HeaderRunnable(blockIndex, 1, task, requestHeaderFields))
            }
        }
    }

    fun dispatchResponseHeaders(task: TransferTask, blockIndex: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
        when (key) {
            13 -> {}

            else -> {
                (target as Handler).post(HeaderRunnable(blockIndex, 0, task, responseHeaderFields))
            }
        }
    }

    /**
     * Posts a TaskEventRunnable tagged 21. onDownloadFromBreakpoint posts the same runnable type
     * with tag 22.
     */
    fun dispatchTrialStart(task: TransferTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
        when (key) {
            13 -> {}

            else -> {
                (target as Handler).post(TaskEventRunnable(21, task, requestHeaderFields))
            }
        }
    }

    /**
     * Key 13 only logs a restart from byte zero. Other keys post a CacheHolder tagged 10, the same
     * holder type that onTaskEnd posts with tag 9.
     */
    fun onDownloadFromBeginning(task: TransferTask, info: BreakpointRecord, cause: ResumeCause) {
        when (key) {
            13 -> {
                val msg = "DownloadMediaInfoTaskListener downloadFromBeginning " + task.entry.url
                TaskLog.debug(msg)
            }

            else -> {
                (target as Handler).post(CacheHolder(task, info, cause, false, 10))
            }
        }
    }

    /**
     * Key 13 only logs a resumed download. Other keys post the breakpoint record with tag 22.
     */
    fun onDownloadFromBreakpoint(task: TransferTask, info: BreakpointRecord) {
        when (key) {
            13 -> {
                val msg = "DownloadMediaInfoTaskListener downloadFromBreakpoint " + task.entry.url
                TaskLog.debug(msg)
            }

            else -> {
                (target as Handler).post(TaskEventRunnable(22, task, info))
            }
        }
    }

    /**
     * Key 13 notifies the listener on every progress call, with no throttling of its own.
     */
    fun onProgress(task: TransferTask, blockIndex: Int, increaseBytes: Long) {
        when (key) {
            13 -> {
                (target as DownloadMediaTask).run {
                    listener.onChanged(media)
                }
            }

            else -> {
                // Remember when progress was last reported so callbacks can be throttled
                if (task.minCallbackInterval > 0) {
                    task.lastCallbackTime.set(SystemClock.uptimeMillis())
                }
                (target as Handler).post(
                    FetchRunnable(
                        task, blockIndex, increaseBytes, 2
                    )
                )
            }
        }
    }

    /**
     * With key 13, fetch-end and fetch-progress events are dropped. Other keys post FetchRunnable
     * with a last argument of 1 here, 0 in onFetchProgress and 2 in onProgress.
     */
    fun onFetchEnd(task: TransferTask, blockIndex: Int, contentLength: Long) {
        when (key) {
            13 -> {

            }

            else -> {
                (target as Handler).post(
                    FetchRunnable(
                        task, blockIndex, contentLength, 1
                    )
                )
            }
        }
    }

    /**
     * Forwards fetch progress to the Handler with FetchRunnable mode 0. Key 13 ignores it.
     */
    fun onFetchProgress(task: TransferTask, increaseBytes: Int, totalBytes: Long) {
        when (key) {
            13 -> {

            }

            else -> {
                (target as Handler).post(
                    FetchRunnable(
                        task, increaseBytes, totalBytes, 0
                    )
                )
            }
        }
    }

    /**
     * Applies one unsigned integer element to the extractor's current state, chosen by element id.
     * Ids not listed are ignored. Track fields are written only after assertInTrackEntry accepts
     * the id, and cue fields only after assertInCues does.
     */
    fun parseElementValue(id: Int, value: Long) {
        val extractor = target as MkvExtractor
        // The two encoding checks run before the main switch and return at once. Only an order of
        // exactly 0 and a scope of exactly 1 pass, so an order of 1 throws.
        if (id == 20529) {
            if (value != 0L) {
                throw ParserException.createForMalformedContainer("ContentEncodingOrder $value not supported", null)
            }
            return
        }
        if (id == 20530) {
            if (value != 1L) {
                throw ParserException.createForMalformedContainer("ContentEncodingScope $value not supported", null)
            }
            return
        }
        when (id) {
            // Integer track fields such as type, channel count and sizes are narrowed with toInt,
            // keeping only the low 32 bits of the long.
            131 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.type = value.toInt()
            }

            136 -> {
                extractor.assertInTrackEntry(id)
                // A flag is set only by exactly 1, so a stored 2 reads as false.
                extractor.currentTrack.flagDefault = value == 1L
            }

            // Block durations and cluster timecodes go through the extractor's scaleTimecodeToUs
            // before being stored.
            155 -> extractor.blockDurationUs = extractor.scaleTimecodeToUs(value)

            159 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.channelCount = value.toInt()
            }

            176 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.width = value.toInt()
            }

            179 -> {
                // Cue times are appended in the order they are read, and only after assertInCues
                // accepts the element.
                extractor.assertInCues(id)
                extractor.cueTimesUs.add(extractor.scaleTimecodeToUs(value))
            }

            186 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.height = value.toInt()
            }

            215 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.number = value.toInt()
            }

            231 -> extractor.clusterTimecodeUs = extractor.scaleTimecodeToUs(value)

            238 -> extractor.blockAdditionalId = value.toInt()

            241 -> {
                // Only the first cluster position of each cue point is kept
                if (!extractor.seenClusterPositionForCurrentCuePoint) {
                    extractor.assertInCues(id)
                    extractor.cueClusterPositions.add(value)
                    extractor.seenClusterPositionForCurrentCuePoint = true
                }
            }

            // This element's presence marks the block as having a reference, whatever its value.
            251 -> extractor.blockHasReferenceBlock = true

            16871 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.blockAddIdType = value.toInt()
            }

            // Each of these support checks accepts exactly one value and throws ParserException
            // for anything else.
            16980 -> {
                if (value != 3L) {
                    throw ParserException.createForMalformedContainer("ContentCompAlgo $value not supported", null)
                }
            }

            17029 -> {
                // The document type read version accepts 1 and 2, so 0 or 3 throws.
                if (value < 1L || value > 2L) {
                    throw ParserException.createForMalformedContainer("DocTypeReadVersion $value not supported", null)
                }
            }

            17143 -> {
                if (value != 1L) {
                    throw ParserException.createForMalformedContainer("EBMLReadVersion $value not supported", null)
                }
            }

            18401 -> {
                if (value != 5L) {
                    throw ParserException.createForMalformedContainer("ContentEncAlgo $value not supported", null)
                }
            }

            18408 -> {
                if (value != 1L) {
                    throw ParserException.createForMalformedContainer("AESSettingsCipherMode $value not supported", null)
                }
            }

            // The seek position is relative to the segment content, so a value of 1000 with
            // segment content at 50 stores 1050.
            21420 -> extractor.seekEntryPosition = value + extractor.segmentContentPosition

            // Remaps the stored stereo mode: 0 stays 0, 1 becomes 2, 3 becomes 1, and 15 becomes
            // 3. Any other value leaves the track's previous mode unchanged.
            21432 -> {
                val stereoMode = value.toInt()
                extractor.assertInTrackEntry(id)
                when (stereoMode) {
                    0 -> extractor.currentTrack.stereoMode = 0
                    1 -> extractor.currentTrack.stereoMode = 2
                    3 -> extractor.currentTrack.stereoMode = 1
                    15 -> extractor.currentTrack.stereoMode = 3
                }
            }

            21680 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayWidth = value.toInt()
            }

            21682 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayUnit = value.toInt()
            }

            21690 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.displayHeight = value.toInt()
            }

            21930 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.flagForced = value == 1L
            }

            21998 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxBlockAdditionId = value.toInt()
            }

            22186 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.codecDelayNs = value
            }

            22203 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.seekPreRollNs = value
            }

            25188 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.audioBitDepth = value.toInt()
            }

            // Only projection types 0 through 3 are copied, so other values keep the earlier
            // setting.
            30321 -> {
                extractor.assertInTrackEntry(id)
                when (value.toInt()) {
                    0 -> extractor.currentTrack.projectionType = 0
                    1 -> extractor.currentTrack.projectionType = 1
                    2 -> extractor.currentTrack.projectionType = 2
                    3 -> extractor.currentTrack.projectionType = 3
                }
            }

            2352003 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.defaultSampleDurationNs = value.toInt()
            }

            // The timecode scale is stored exactly as read.
            2807729 -> extractor.timecodeScale = value

            // Swaps the two known range codes, 1 becoming 2 and 2 becoming 1. Other values leave
            // the range unchanged.
            21945 -> {
                extractor.assertInTrackEntry(id)
                when (value.toInt()) {
                    1 -> extractor.currentTrack.colorRange = 2
                    2 -> extractor.currentTrack.colorRange = 1
                }
            }

            // Maps 1, 6 and 7 to 3, 16 to 6 and 18 to 7. Any other value maps to -1, which keeps
            // the track's previous transfer.
            21946 -> {
                extractor.assertInTrackEntry(id)
                val colorTransfer = when (value.toInt()) {
                    1, 6, 7 -> 3
                    16 -> 6
                    18 -> 7
                    else -> -1
                }
                if (colorTransfer != -1) {
                    extractor.currentTrack.colorTransfer = colorTransfer
                }
            }

            21947 -> {
                extractor.assertInTrackEntry(id)
                // hasColorInfo is set even when the primaries are not recognised. In that case
                // only colorSpace is left unchanged.
                extractor.currentTrack.hasColorInfo = true
                val colorSpace = ColorInfoUtil.colorSpaceFromPrimaries(value.toInt())
                if (colorSpace != -1) {
                    extractor.currentTrack.colorSpace = colorSpace
                }
            }

            // Luminance values are stored as read, narrowed to Int.
            21948 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxContentLuminance = value.toInt()
            }

            21949 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.maxFrameAverageLuminance = value.toInt()
            }
        }
    }

    /**
     * Reads one binary element by id. Ids 161 and 163 carry frame data and run a three-step state
     * machine kept in blockState. The other listed ids copy or skip bytes, and any unlisted id
     * throws.
     */
    @Throws(ParserException::class)
    fun parseElementBlock(id: Int, size: Int, input: InputSource) {
        val extractor = target as MkvExtractor
        val varintReader = extractor.varintReader
        val tracks = extractor.tracks
        val seekEntryIdBytes = extractor.seekEntryIdBytes
        val scratch = extractor.scratch
        if (id == 161 || id == 163) {
            // blockState 0 means nothing of the block has been read, 1 means the track number is
            // known, and 2 means the header and sample sizes are parsed. A call that finds a later
            // state skips the steps already done.
            if (extractor.blockState == 0) {
                // The varint's byte length is kept because every later size sum subtracts it from
                // the element size.
                extractor.blockTrackNumber = varintReader.readUnsignedVarint(input, false, true, 8).toInt()
                extractor.blockTrackNumberLength = varintReader.varintLength
                extractor.blockDurationUs = C.TIME_UNSET
                extractor.blockState = 1
                scratch.reset(0)
            }
            val track = tracks.get(extractor.blockTrackNumber)
            // A block for an unknown track number is skipped whole. For example, size 50 with a
            // 1-byte track number skips the remaining 49 bytes, and the state resets so the next
            // block starts fresh.
            if (track == null) {
                input.skipFully(size - extractor.blockTrackNumberLength)
                extractor.blockState = 0
                return
            }
            // The track must already have an output, or the !! throws before any frame is read.
            track.output!!
            if (extractor.blockState == 1) {
                // Three header bytes are read: two of relative timecode and one of flags. Lacing
                // is bits 1 and 2 of the flags, so 0x02 gives 1, 0x04 gives 2 and 0x06 gives 3.
                extractor.readScratch(input, 3)
                val lacing = (scratch.data[2].toInt() and 6) shr 1
                if (lacing == 0) {
                    extractor.blockSampleCount = 1
                    val current = extractor.blockSampleSizes
                    // The sizes array is reused when it is large enough. Otherwise it grows to at
                    // least double its size, so a 4-slot array that must hold 9 becomes 9 slots.
                    val sizes = if (current == null) {
                        IntArray(1)
                    } else if (current.size < 1) {
                        IntArray(Math.max(current.size * 2, 1))
                    } else {
                        current
                    }
                    extractor.blockSampleSizes = sizes
                    // An unlaced block is one frame holding everything after the track number and
                    // the 3 header bytes.
                    sizes[0] = size - extractor.blockTrackNumberLength - 3
                } else {
                    extractor.readScratch(input, 4)
                    // The stored count is one less than the real frame count, so 0 means one frame
                    // and 255 means 256.
                    val sampleCount = (scratch.data[3].toInt() and 0xff) + 1
                    extractor.blockSampleCount = sampleCount
                    val current = extractor.blockSampleSizes
                    val sizes = if (current == null) {
                        IntArray(sampleCount)
                    } else if (current.size < sampleCount) {
                        IntArray(Math.max(current.size * 2, sampleCount))
                    } else {
                        current
                    }
                    extractor.blockSampleSizes = sizes
                    when (lacing) {
                        2 -> {
                            // Fixed-size lacing: all frames share the remaining bytes equally
                            val laceBytes = size - extractor.blockTrackNumberLength - 4
                            // With size 100 and a 1-byte track number, 95 bytes remain. Five
                            // frames get 19 each, and integer division drops any remainder, so 96
                            // bytes also give 19 each.
                            val count = extractor.blockSampleCount
                            Arrays.fill(sizes, 0, count, laceBytes / count)
                        }

                        1 -> {
                            // Xiph lacing: each size is a run of bytes ended by one below 255
                            var sampleIndex = 0
                            var totalSize = 0
                            var headerSize = 4
                            // Covers every frame but the last. Bytes 255 then 10 give a frame of
                            // 265 and move headerSize from 4 to 6. The byte at headerSize is read
                            // right after headerSize + 1 bytes are requested.
                            while (sampleIndex < extractor.blockSampleCount - 1) {
                                extractor.blockSampleSizes[sampleIndex] = 0
                                while (true) {
                                    val nextHeaderSize = headerSize + 1
                                    extractor.readScratch(input, nextHeaderSize)
                                    val byteValue = scratch.data[headerSize].toInt() and 0xff
                                    extractor.blockSampleSizes[sampleIndex] += byteValue
                                    val sampleSize = extractor.blockSampleSizes[sampleIndex]
                                    headerSize = nextHeaderSize
                                    if (byteValue != 255) {
                                        totalSize += sampleSize
                                        sampleIndex++
                                        break
                                    }
                                }
                            }
                            // The last frame gets what is left. For size 600, a 1-byte track
                            // number, headerSize 6 and earlier frames of 265, it gets 328.
                            extractor.blockSampleSizes[extractor.blockSampleCount - 1] =
                                size - extractor.blockTrackNumberLength - headerSize - totalSize
                        }

                        3 -> {
                            // EBML lacing: first size is a varint, later ones are signed differences
                            var sampleIndex = 0
                            var totalSize = 0
                            var headerSize = 4
                            // The number of leading zero bits in the first byte, maskIndex, sets
                            // the varint length at maskIndex + 1 bytes. The marker bit is cleared
                            // and the following bytes are appended big-endian.
                            while (sampleIndex < extractor.blockSampleCount - 1) {
                                extractor.blockSampleSizes[sampleIndex] = 0
                                var readPosition = headerSize + 1
                                extractor.readScratch(input, readPosition)
                                // A zero first byte has no marker bit, so no varint length can be
                                // found.
                                if (scratch.data[headerSize].toInt() == 0) {
                                    throw ParserException.createForMalformedContainer("No valid varint length mask found", null)
                                }
                                var maskIndex = 0
                                var endPosition = readPosition
                                var readValue = 0L
                                while (maskIndex < 8) {
                                    val mask = 1 shl (7 - maskIndex)
                                    if ((scratch.data[headerSize].toInt() and mask) == 0) {
                                        maskIndex++
                                        continue
                                    }
                                    endPosition = readPosition + maskIndex
                                    extractor.readScratch(input, endPosition)
                                    readValue = (scratch.data[headerSize].toInt() and 0xff and mask.inv()).toLong()
                                    while (readPosition < endPosition) {
                                        readValue = (readValue shl 8) or (scratch.data[readPosition].toInt() and 0xff).toLong()
                                        readPosition++
                                    }
                                    if (sampleIndex > 0) {
                                        // Later sizes are signed differences, stored with a bias
                                        // of 2^(7n-1) - 1 for an n-byte varint. The one-byte value
                                        // 0x81 reads as 1 and becomes 1 - 63 = -62, so a previous
                                        // frame of 200 makes this one 138.
                                        readValue -= (1L shl (maskIndex * 7 + 6)) - 1L
                                    }
                                    break
                                }
                                // The decoded value must fit in an Int before being used as a size
                                // or difference.
                                if (readValue < Int.MIN_VALUE || readValue > Int.MAX_VALUE) {
                                    throw ParserException.createForMalformedContainer("EBML lacing sample size out of range.", null)
                                }
                                var sampleSize = readValue.toInt()
                                val sampleSizes = extractor.blockSampleSizes
                                if (sampleIndex != 0) {
                                    sampleSize += sampleSizes[sampleIndex - 1]
                                }
                                sampleSizes[sampleIndex] = sampleSize
                                totalSize += sampleSize
                                sampleIndex++
                                headerSize = endPosition
                            }
                            extractor.blockSampleSizes[extractor.blockSampleCount - 1] =
                                size - extractor.blockTrackNumberLength - headerSize - totalSize
                        }

                        else -> throw ParserException.createForMalformedContainer("Unexpected lacing value: $lacing", null)
                    }
                }
                val data = scratch.data
                // The high byte is not masked, so the relative timecode is signed. Bytes 0xFF 0xFE
                // give -256 | 254 = -2, which lets a block start before its cluster's timecode.
                val high = data[0].toInt() shl 8
                val timecode = (data[1].toInt() and 0xff) or high
                val clusterTimecodeUs = extractor.clusterTimecodeUs
                extractor.blockTimeUs = extractor.scaleTimecodeToUs(timecode.toLong()) + clusterTimecodeUs
                // Flags become 1 when the track type is 2, or when a 163 block has the top flag
                // bit (0x80) set. Otherwise they are 0.
                extractor.blockFlags =
                    if (track.type != 2 && (id != 163 || (scratch.data[2].toInt() and 0x80) != 128)) 0 else 1
                extractor.blockState = 2
                extractor.blockSampleIndex = 0
            }
            // Each frame in a 163 block is written and committed at once. Its time is the block
            // time plus index × defaultSampleDurationNs / 1000, so frame 2 with 20,000,000 ns
            // lands 40,000 µs after the block.
            if (id == 163) {
                while (extractor.blockSampleIndex < extractor.blockSampleCount) {
                    val sampleSize = extractor.writeSampleData(
                        input, track, extractor.blockSampleSizes[extractor.blockSampleIndex]
                    )
                    val blockTimeUs = extractor.blockTimeUs
                    extractor.commitSampleToOutput(
                        track,
                        extractor.blockSampleIndex * track.defaultSampleDurationNs / 1000 + blockTimeUs,
                        extractor.blockFlags,
                        sampleSize,
                        0
                    )
                    extractor.blockSampleIndex++
                }
                // Resetting to 0 only after the last frame means a call that returns partway keeps
                // its place through blockSampleIndex.
                extractor.blockState = 0
                return
            }
            // A 161 block writes its frames without committing them and replaces each size with
            // the count writeSampleData returns. blockState stays at 2, which is the state that id
            // 165 checks.
            while (extractor.blockSampleIndex < extractor.blockSampleCount) {
                val sampleSizes = extractor.blockSampleSizes
                val index = extractor.blockSampleIndex
                sampleSizes[index] = extractor.writeSampleData(input, track, sampleSizes[index])
                extractor.blockSampleIndex++
            }
            return
        }
        // These ids are binary elements handled one by one. An id that reaches the else branch was
        // never expected here, so it is treated as a malformed container.
        when (id) {
            165 -> {
                // Additional block data is kept only when the block is still in state 2. It must
                // have id 4 on a "V_VP9" track, and every other case is skipped whole.
                if (extractor.blockState == 2) {
                    val track = tracks.get(extractor.blockTrackNumber) as Track
                    val additionalId = extractor.blockAdditionalId
                    val additionalData = extractor.blockAdditionalData
                    if (additionalId == 4 && "V_VP9" == track.codecId) {
                        additionalData.reset(size)
                        input.readFully(additionalData.data, 0, size)
                        return
                    }
                    input.skipFully(size)
                }
            }

            16877 -> {
                extractor.assertInTrackEntry(id)
                val track = extractor.currentTrack
                val addIdType = track.blockAddIdType
                // Only two block-add-id types keep their configuration bytes. Every other type is
                // skipped without touching the track.
                if (addIdType != 1685485123 && addIdType != 1685480259) {
                    input.skipFully(size)
                    return
                }
                val bytes = ByteArray(size)
                track.dolbyVisionConfigBytes = bytes
                input.readFully(bytes, 0, size)
            }

            16981 -> {
                extractor.assertInTrackEntry(id)
                // Stripped header bytes are copied into a new array of exactly the element's size.
                val bytes = ByteArray(size)
                extractor.currentTrack.sampleStrippedBytes = bytes
                input.readFully(bytes, 0, size)
            }

            18402 -> {
                // The key bytes are wrapped in CryptoSettings with a first argument of 1 and zeros
                // for the other two fields.
                val bytes = ByteArray(size)
                input.readFully(bytes, 0, size)
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.cryptoData = CryptoSettings(1, bytes, 0, 0)
            }

            21419 -> {
                // Seek IDs are big-endian and right-aligned in four bytes
                if (size < 0 || size > 4) {
                    throw ParserException.createForMalformedContainer("SeekID size $size not supported", null)
                }
                Arrays.fill(seekEntryIdBytes.data, 0.toByte())
                input.readFully(seekEntryIdBytes.data, 4 - size, size)
                seekEntryIdBytes.setPosition(0)
                extractor.seekEntryId = seekEntryIdBytes.readUnsignedInt().toInt()
            }

            25506 -> {
                extractor.assertInTrackEntry(id)
                val bytes = ByteArray(size)
                // Codec private data and projection data each get a new array sized to the element
                // and filled by readFully.
                extractor.currentTrack.codecPrivate = bytes
                input.readFully(bytes, 0, size)
            }

            30322 -> {
                extractor.assertInTrackEntry(id)
                val bytes = ByteArray(size)
                extractor.currentTrack.projectionData = bytes
                input.readFully(bytes, 0, size)
            }

            else -> throw ParserException.createForMalformedContainer("Unexpected id: $id", null)
        }
    }

    override fun get(): Any? {
        // The held provider must return a Context. A new helper is created on every call, named by
        // the fixed events database string and its schema version.
        val context = (target as ValueProvider).get() as Context
        return EventsDatabaseHelper(
            context, "com.google.android.datatransport.events", EventsDatabaseHelper.SCHEMA_VERSION
        )
    }

    fun onAudioSinkError(exception: Exception) {
        // The error is always logged. It is posted to the renderer's event dispatcher only when
        // that dispatcher has a handler, so with no handler it is only logged.
        MediaLog.error("MediaCodecAudioRenderer", "Audio sink error", exception)
        val dispatcher = (target as AudioRenderer).eventDispatcher
        val handler = dispatcher.handler
        handler?.post(AudioEventRunnable(dispatcher, exception, 2))
    }

    fun lookup(
        descriptor: Descriptor, key: CacheKey
    ): Any? {
        // Looks up in two levels: the descriptor selects an inner map, and the cache key selects
        // within it. The result is null when either level is missing.
        val obj = (target as ConcurrentHashMap<*, *>)[descriptor] as Map<*, *>?
        return obj?.get(key)
    }

    override fun toString(): String {
        return when (key) {
            // Only key 2 adds the held target to the text, which then reads as the default form
            // followed by {fragment=<target>}.
            2 -> super.toString() + "{fragment=" + target + "}"
            else -> super.toString()
        }
    }
}
