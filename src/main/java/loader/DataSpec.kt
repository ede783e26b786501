/*
 * Names what a load reads by its URI; load events pass it as the loadable.
 */
package loader

import android.net.Uri

class DataSpec(@JvmField val uri: Uri)
