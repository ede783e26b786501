/*
 * Tapping the dialog launches the review flow when review info is ready, then dismisses the dialog
 * either way.
 */
package review

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.video.downloader.R
import rating.RatingHelper

class RatingDialog(private val helper: RatingHelper) : DialogFragment(R.layout.dialog_rating) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener {
            val info = helper.reviewInfo
            // Without review info or a review manager, the tap only dismisses.
            if (info != null) helper.reviewManager?.launchReviewFlow(activity, info)
            dismiss()
        }
    }
}
