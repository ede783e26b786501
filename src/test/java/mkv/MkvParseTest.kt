/*
 * Feeds hand-built element values and byte blocks to an MkvExtractor through a MultiTypeListener,
 * then checks the fields of the extractor and the track. Ids that are refused and malformed
 * contents raise ParserException, which fails expects.
 */
package mkv

import app.download.media.MultiTypeListener
import com.google.android.exoplayer2.ParserException
import extractor.InputSource
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class MkvParseTest {
    private val ext = MkvExtractor()
    private val l = MultiTypeListener(ext, 0)
    private val track = Track()

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    private fun fails(f: () -> Unit) = assertThrows(ParserException::class.java) { f() }
    /**
     * Sends the bytes as one element of their own length and returns the stream, so a test can
     * check that it was read to the end.
     */
    private fun block(id: Int, vararg b: Int): ByteArrayInputStream {
        val s = ByteArrayInputStream(bytes(*b))
        l.parseElementBlock(id, b.size, InputSource(s))
        return s
    }

    @Test
    fun elementValues() {
        fails { l.parseElementValue(131, 1) }
        fails { l.parseElementValue(179, 1) }
        ext.trackEntry = track
        for ((id, v) in listOf(21432 to 1L, 21432 to 9L, 30321 to 3L, 30321 to 7L, 21945 to 1L,
                21946 to 16L, 21946 to 5L, 21947 to 9L, 21947 to 3L, 2807729 to 500000L)) l.parseElementValue(id, v)
        assertEquals(listOf(2, 3, 2, 6, 6, true), listOf(track.stereoMode, track.projectionType,
            track.colorRange, track.colorTransfer, track.colorSpace, track.hasColorInfo))
        ext.segmentContentPosition = 40
        // Offset from the segment content: 40 + 1000 gives 1040.
        l.parseElementValue(21420, 1000)
        assertEquals(1040L, ext.seekEntryPosition)
        ext.inCues = true
        // With inCues set, a value of 10 is stored as 5000, which is 10 × 500000 / 1000 using the
        // 500000 given to 2807729 above. Of the two 241 values only the first, 7, is kept.
        l.parseElementValue(179, 10)
        l.parseElementValue(241, 7)
        l.parseElementValue(241, 8)
        assertEquals(listOf(5000L, 7L), ext.cueTimesUs + ext.cueClusterPositions)
        // 20529 accepts 0; each value in the list below raises ParserException.
        l.parseElementValue(20529, 0)
        for ((id, v) in listOf(20529 to 1L, 20530 to 0L, 16980 to 2L, 17029 to 3L, 17143 to 2L, 18401 to 4L,
                18408 to 0L)) fails { l.parseElementValue(id, v) }
    }

    @Test
    fun blocks() {
        track.type = 1
        track.defaultSampleDurationNs = 20000000
        track.output = TrackOutput()
        ext.tracks.put(1, track)
        // Sample times are this 1000000 plus the block's signed two-byte offset, and each further
        // frame adds the 20000 µs default duration. So 10 gives 1010000, while FF F6, which is
        // -10, gives 990000 and then 1010000 and 1030000 for three frames of 2, 1 and the
        // remaining 3 bytes.
        ext.clusterTimecodeUs = 1000000
        block(163, 0x81, 0, 10, 0x80, 1, 2, 3)
        block(163, 0x81, 0xFF, 0xF6, 0x02, 2, 2, 1, 4, 4, 5, 6, 6, 6)
        block(163, 0x81, 0, 0, 0x84, 1, 7, 7, 8, 8)
        assertEquals(listOf(Sample(1010000, 1, 3, 0), Sample(990000, 0, 2, 0), Sample(1010000, 0, 1, 0),
            Sample(1030000, 0, 3, 0), Sample(1000000, 1, 2, 0), Sample(1020000, 1, 2, 0)), track.output!!.samples)
        // EBML lacing sizes 3, 3-1, rest; Block (161) writes stripped bytes first but commits nothing
        track.sampleStrippedBytes = bytes(9)
        track.output = TrackOutput()
        // Each size counts the one stripped byte written before its frame, so 3, 2 and 1 become 4,
        // 3 and 2.
        block(161, 0x81, 0, 5, 0x06, 2, 0x83, 0xBE, 1, 1, 1, 2, 2, 3)
        assertEquals("[4, 3, 2] 1005000 2", "${ext.blockSampleSizes.take(3)} ${ext.blockTimeUs} ${ext.blockState}")
        assertArrayEquals(bytes(9, 1, 1, 1, 9, 2, 2, 9, 3), track.output!!.data.toByteArray())
        assertEquals(0, track.output!!.samples.size)
        track.codecId = "V_VP9"
        ext.blockAdditionalId = 4
        block(165, 5, 6)
        ext.blockAdditionalId = 1
        // With id 1 the byte is read and dropped, and the data from id 4 remains.
        assertEquals(0, block(165, 7).available())
        assertArrayEquals(bytes(5, 6), ext.blockAdditionalData.data)
        ext.blockState = 0
        // Track 2 is not registered, so its block is read through and the state stays 0.
        assertEquals(0, block(163, 0x82, 0, 0, 0x80, 1).available())
        assertEquals(0, ext.blockState)
    }

    @Test
    fun elementBytes() {
        fails { block(25506, 1) }
        ext.trackEntry = track
        for ((id, want) in listOf(intArrayOf(0x1A, 0x2B) to 0x1A2B, intArrayOf(0x1A, 0x45, 0xDF, 0xA3) to 0x1A45DFA3,
                intArrayOf(5) to 5)) {
            // Seek ids are read big-endian from one to four bytes; five bytes fail.
            block(21419, *id)
            assertEquals(want, ext.seekEntryId)
        }
        fails { block(21419, 1, 2, 3, 4, 5) }
        block(16877, 1)
        track.blockAddIdType = 1685485123
        // The first 16877 block, sent before blockAddIdType was set, is not kept; this one is.
        block(16877, 2)
        block(16981, 3)
        block(18402, 4)
        block(25506, 5)
        block(30322, 6)
        assertEquals(listOf(2, 3, 4, 5, 6), listOf(track.dolbyVisionConfigBytes, track.sampleStrippedBytes,
            track.cryptoData!!.encryptionKey, track.codecPrivate, track.projectionData).map { it!!.single().toInt() })
        fails { block(999) }
    }
}
