/*
 * Creates a new mutable state flow that starts at the given value.
 */
package flow

import kotlinx.coroutines.flow.MutableStateFlow

object StateHolderFactory {
    fun <T> create(initial: T): StateFlowValue<T> = MutableStateFlow(initial)
}
