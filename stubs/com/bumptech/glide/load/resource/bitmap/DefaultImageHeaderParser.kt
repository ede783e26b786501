// Stand-in for Glide's image header parser: only the exception its byte reader throws at end of stream.
package com.bumptech.glide.load.resource.bitmap

import java.io.IOException

class DefaultImageHeaderParser {
    interface Reader {
        class EndOfFileException : IOException("Unexpectedly reached end of a file")
    }
}
