/*
 * Keeps one coroutine scope per activity, created on first request and handed out again until
 * cancel removes and cancels it.
 */
package handlers

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.WeakHashMap

// One main-thread scope per activity; the application cancels it when the activity is destroyed.
object ActivityScopes {

    /**
     * Activities are weak keys, so this map alone does not keep a destroyed activity alive.
     */
    private val scopes = WeakHashMap<Activity, CoroutineScope>()

    fun of(activity: Activity): CoroutineScope = scopes.getOrPut(activity) { MainScope() }

    fun launch(scope: CoroutineScope, task: Runnable) = scope.launch { task.run() }

    fun cancel(activity: Activity) {
        scopes.remove(activity)?.cancel()
    }
}
