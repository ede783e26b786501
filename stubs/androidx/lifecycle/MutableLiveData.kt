// Stand-in for AndroidX Lifecycle MutableLiveData: holds a value and tells observers when k (set) replaces it.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

class MutableLiveData<T>(@Volatile var value: T) {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    fun observeForever(observer: (T) -> Unit) {
        observers.add(observer)
    }

    fun k(v: T) {
        value = v
        for (o in observers) o(v)
    }
}
