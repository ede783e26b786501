// Stand-in for AndroidX Lifecycle MutableLiveData: holds a value that k (set) replaces.
package androidx.lifecycle

class MutableLiveData<T>(@Volatile var value: T) {
    fun k(v: T) {
        value = v
    }
}
