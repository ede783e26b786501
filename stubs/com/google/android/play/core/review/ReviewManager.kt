// Stand-in for Play in-app review: no Play Store here, so a review flow is granted at once and launching it shows nothing.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class ReviewManager(private val context: Context) {

    fun requestReviewFlow(): Task<ReviewInfo> = Tasks.forResult(ReviewInfo(context.packageName))

    /**
     * This ignores activity and info and shows no dialog, while Play may show the review dialog
     * over the activity.
     */
    fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void?> = Tasks.forResult(null)
}
