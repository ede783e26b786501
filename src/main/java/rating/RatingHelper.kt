/*
 * Holds a review manager and the review info, which stays null until a review request succeeds and
 * stores it.
 */
package rating

import android.content.Context
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

// conditions: preference key -> the count it must reach before the prompt may show.
class RatingHelper(context: Context, val conditions: Map<String, Int>) {
    val reviewManager: ReviewManager? = ReviewManager(context)
    var reviewInfo: ReviewInfo? = null
}
