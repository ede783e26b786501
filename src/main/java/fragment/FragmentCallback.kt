/*
 * A one-method interface whose unregister takes no arguments and returns nothing.
 */
package fragment

interface FragmentCallback {
    fun unregister()
}
