/*
 * Builds the API 25 InputContentInfo at construction from a content URI, its clip description and
 * an optional link URI.
 */
package app.util

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

class ContentInfoApi25(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
    @JvmField
    val info = InputContentInfo(contentUri, description, linkUri)
}
