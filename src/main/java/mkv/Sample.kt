package mkv

/** A sample record as the extractor commits it. */
data class Sample(val timeUs: Long, val flags: Int, val size: Int, val offset: Int)
