package storage

import java.io.IOException
import java.nio.channels.FileChannel

interface ChannelSource {
    @Throws(IOException::class)
    fun openChannel(): FileChannel
}
