/*
 * Wraps one platform WindowInsets so it can be passed through an InsetsListener.
 */
package insets

import android.view.WindowInsets

class InsetsCompat(@JvmField val insets: WindowInsets)
