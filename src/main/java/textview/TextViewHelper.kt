/*
 * Wraps one TextView and exposes it as a Java field, nothing more.
 */
package textview

import android.widget.TextView

class TextViewHelper(@JvmField val view: TextView)
