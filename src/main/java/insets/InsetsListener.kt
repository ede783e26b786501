/*
 * Given a view, which may be null, and its insets, returns the insets to pass on.
 */
package insets

import android.view.View

interface InsetsListener {
    fun onApplyWindowInsets(view: View?, insets: InsetsCompat): InsetsCompat
}
