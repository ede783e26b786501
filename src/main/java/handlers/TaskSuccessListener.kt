/*
 * A completion listener whose payload type depends on kind: kind 13 stores review info on a
 * RatingHelper, and kind 10 activates remote config.
 */
package handlers

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import rating.RatingHelper

class TaskSuccessListener<T>(val payload: Any, val kind: Int) : OnCompleteListener<T> {

    override fun onComplete(task: Task<T>) {
        // Failed tasks are dropped for every kind, so the payload stays unchanged.
        if (!task.isSuccessful) return
        when (kind) {
            // Kept for the rating prompt on back from home.
            13 -> (payload as RatingHelper).reviewInfo = task.result as ReviewInfo
            // Fetched values only take effect once activated.
            10 -> (payload as FirebaseRemoteConfig).activate()
        }
    }
}
