package com.ixtafen.dialog.rate

import androidx.fragment.app.FragmentActivity
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Play's in-app review; call only when the review library is present.
 */
object RateReviewHelper {
    fun requestReview(activity: FragmentActivity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful && !activity.isFinishing) {
                manager.launchReviewFlow(activity, task.result)
            }
        }
    }
}
