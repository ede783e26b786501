package inject

import android.content.Context

fun interface ContextProvider {
    fun get(): Context
}
