/*
 * One shared action that says not to retry, for returning from onLoadError.
 */
package loader

object LoadErrorActions {
    @JvmField
    val NO_RETRY = LoadErrorAction(false)
}
