package common

import android.content.ClipDescription
import android.net.Uri

// Before API 25 the content info is kept as its plain parts.
class LegacyContentInfo(
    @JvmField val contentUri: Uri,
    @JvmField val description: ClipDescription,
    @JvmField val linkUri: Uri?,
    val kind: Int
)
