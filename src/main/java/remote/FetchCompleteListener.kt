/*
 * For kind 23, finishes a remote config fetch by completing source.
 */
package remote

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FetchCompleteListener(
    val kind: Int,
    val remoteConfig: FirebaseRemoteConfig,
    val source: TaskCompletionSource<Boolean>,
) : OnCompleteListener<Void?> {

    override fun onComplete(task: Task<Void?>) {
        when (kind) {
            // Startup waits on source; a failed fetch completes it too, so the app runs on defaults.
            23 -> if (task.isSuccessful) {
                // Source completes only after activation, so values read afterwards are the
                // fetched ones; trySetResult ignores a second result instead of throwing.
                remoteConfig.activate().addOnCompleteListener { source.trySetResult(true) }
            } else {
                source.trySetResult(false)
            }
        }
    }
}
