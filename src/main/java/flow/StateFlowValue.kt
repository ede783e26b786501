/*
 * Another name for a mutable state flow that holds a value of type T.
 */
package flow

import kotlinx.coroutines.flow.MutableStateFlow

typealias StateFlowValue<T> = MutableStateFlow<T>
