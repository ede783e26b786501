/*
 * Mutable fields a parser sets while reading a TrackEntry, with defaults for those never given.
 */
package mkv

import extractor.CryptoSettings

/** One TrackEntry's settings; -1 means not given. */
class Track {
    @JvmField var number = 0
    @JvmField var type = 0
    @JvmField var codecId: String? = null
    /**
     * A track counts as default and not forced until told otherwise.
     */
    @JvmField var flagDefault = true
    @JvmField var flagForced = false
    @JvmField var width = -1
    @JvmField var height = -1
    @JvmField var displayWidth = -1
    @JvmField var displayHeight = -1
    @JvmField var displayUnit = 0
    @JvmField var stereoMode = -1
    @JvmField var projectionType = -1
    @JvmField var projectionData: ByteArray? = null
    /**
     * Channel count starts at 1 rather than -1.
     */
    @JvmField var channelCount = 1
    @JvmField var audioBitDepth = -1
    @JvmField var codecDelayNs = 0L
    @JvmField var seekPreRollNs = 0L
    @JvmField var defaultSampleDurationNs = 0
    @JvmField var maxBlockAdditionId = 0
    @JvmField var blockAddIdType = 0
    @JvmField var dolbyVisionConfigBytes: ByteArray? = null
    @JvmField var hasColorInfo = false
    @JvmField var colorSpace = -1
    @JvmField var colorRange = -1
    @JvmField var colorTransfer = -1
    /**
     * The luminance limits start at 1000 and 200 rather than -1, so they always hold a number.
     */
    @JvmField var maxContentLuminance = 1000
    @JvmField var maxFrameAverageLuminance = 200
    @JvmField var codecPrivate: ByteArray? = null
    /**
     * When set, writeSampleData writes these bytes before every frame of the track.
     */
    @JvmField var sampleStrippedBytes: ByteArray? = null
    @JvmField var cryptoData: CryptoSettings? = null
    /**
     * Must be set before samples are written or committed; both helpers throw on null.
     */
    @JvmField var output: TrackOutput? = null
}
