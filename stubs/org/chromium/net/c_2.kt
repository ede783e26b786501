// Stand-in for Chromium Cronet: the R8-named source of a file channel for an upload body.
package org.chromium.net

import java.nio.channels.FileChannel

interface c_2 {
    fun openChannel(): FileChannel
}
