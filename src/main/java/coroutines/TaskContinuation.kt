/*
 * Another name for a cancellable coroutine continuation that carries a result of type T.
 */
package coroutines

import kotlinx.coroutines.CancellableContinuation

typealias TaskContinuation<T> = CancellableContinuation<T>
