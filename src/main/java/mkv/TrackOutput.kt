/*
 * Collects a track's bytes in one in-memory stream and its committed Sample records in order.
 */
package mkv

import java.io.ByteArrayOutputStream

/** Receives a track's sample bytes and, once committed, its sample records. */
class TrackOutput {
    @JvmField val data = ByteArrayOutputStream()
    @JvmField val samples = ArrayList<Sample>()
}
