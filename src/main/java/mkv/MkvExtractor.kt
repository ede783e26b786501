/*
 * Holds the mutable state of a Matroska parse: the open track entry and the parsed tracks, cue
 * points, the cluster timecode and the fields of the block being read. Its helpers check element
 * nesting, convert timecodes to microseconds, top up the scratch buffer, and copy a frame into a
 * track's output before its sample record is committed.
 */
package mkv

import android.util.SparseArray
import com.google.android.exoplayer2.ParserException
import extractor.InputSource

/** State of a Matroska parse that MultiTypeListener.parseElementValue/parseElementBlock work on. */
class MkvExtractor {
    @JvmField val varintReader = VarintReader()
    @JvmField val tracks = SparseArray<Track>()
    @JvmField val scratch = ScratchBuffer(4)
    @JvmField val seekEntryIdBytes = ScratchBuffer(4)
    @JvmField val blockAdditionalData = ScratchBuffer(0)

    /** The open TrackEntry, null outside one. */
    @JvmField var trackEntry: Track? = null
    /**
     * Throws NullPointerException outside a TrackEntry; assertInTrackEntry raises a parse error
     * instead, so call it first.
     */
    val currentTrack: Track get() = trackEntry!!
    @JvmField var inCues = false

    /**
     * The default of 1,000,000 makes one unit a millisecond: scaleTimecodeToUs(5) = 5 × 1,000,000
     * / 1000 = 5000 µs. Division comes last, so a scale of 1500 with timecode 3 gives 4500 / 1000
     * = 4 µs, truncated.
     */
    @JvmField var timecodeScale = 1000000L
    @JvmField var segmentContentPosition = 0L
    @JvmField var seekEntryId = 0
    @JvmField var seekEntryPosition = 0L
    @JvmField val cueTimesUs = ArrayList<Long>()
    @JvmField val cueClusterPositions = ArrayList<Long>()
    @JvmField var seenClusterPositionForCurrentCuePoint = false
    @JvmField var clusterTimecodeUs = 0L

    @JvmField var blockState = 0
    @JvmField var blockTrackNumber = 0
    @JvmField var blockTrackNumberLength = 0
    @JvmField var blockTimeUs = 0L
    @JvmField var blockDurationUs = 0L
    @JvmField var blockFlags = 0
    @JvmField var blockSampleCount = 0
    @JvmField var blockSampleSizes = IntArray(0)
    @JvmField var blockSampleIndex = 0
    @JvmField var blockAdditionalId = 0
    @JvmField var blockHasReferenceBlock = false

    /** Timecodes count timecodeScale nanoseconds. */
    fun scaleTimecodeToUs(timecode: Long): Long = timecode * timecodeScale / 1000

    fun assertInTrackEntry(id: Int) {
        if (trackEntry == null) throw ParserException.createForMalformedContainer("Element $id must be in a TrackEntry", null)
    }

    fun assertInCues(id: Int) {
        if (!inCues) throw ParserException.createForMalformedContainer("Element $id must be in a Cues", null)
    }

    /** Fills scratch from the input until it holds length bytes; bytes already there stay. */
    fun readScratch(input: InputSource, length: Int) {
        // Bytes already present count toward length, so with limit 2 and length 4 only offsets 2
        // and 3 are read.
        val have = scratch.limit
        if (have >= length) return
        // Growth keeps the old bytes and at least doubles: size 4 needing 6 becomes 8, and needing
        // 10 becomes 10.
        if (scratch.data.size < length) scratch.data = scratch.data.copyOf(maxOf(scratch.data.size * 2, length))
        input.readFully(scratch.data, have, length - have)
        scratch.limit = length
    }

    /** Appends one frame to the track's output, after any header-stripped bytes; returns the bytes written. */
    fun writeSampleData(input: InputSource, track: Track, size: Int): Int {
        // The track must have an output; the !! throws when none is set.
        val output = track.output!!
        val stripped = track.sampleStrippedBytes ?: ByteArray(0)
        val frame = ByteArray(size)
        input.readFully(frame, 0, size)
        output.data.write(stripped)
        output.data.write(frame)
        // The count includes stripped bytes: 2 stripped bytes plus a 100-byte frame returns 102.
        return stripped.size + size
    }

    fun commitSampleToOutput(track: Track, timeUs: Long, flags: Int, size: Int, offset: Int) {
        track.output!!.samples.add(Sample(timeUs, flags, size, offset))
    }
}
