// Stand-in for AndroidX Lifecycle MutableLiveData: holds a value that setting replaces.
package androidx.lifecycle

/**
 * Setting notifies no observers and skips AndroidX's main-thread check.
 */
class MutableLiveData<T>(@Volatile var value: T)
