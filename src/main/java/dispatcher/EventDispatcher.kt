/*
 * Keeps a reference to one EditText and defines no behavior of its own.
 */
package dispatcher

import android.widget.EditText

class EventDispatcher(@JvmField val editText: EditText)
