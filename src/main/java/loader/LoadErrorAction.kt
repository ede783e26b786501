/*
 * The answer to a load error: whether the load should be retried.
 */
package loader

class LoadErrorAction(@JvmField val retry: Boolean)
