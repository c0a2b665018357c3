package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.exception.gracefullyHandleException

/** Runs once the transition has completed: shows the web view
 * and removes the image view from its parent.
 */
class TransitionCompleteAction(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : () -> Unit {
    override fun invoke() {
        // Any exception thrown while showing the web view or detaching the image is logged and
        // ignored, so a failed transition never propagates to the caller.
        gracefullyHandleException(ExceptionHandlingStrategy.LogAndIgnore, {
            controller.webView.visibility = View.VISIBLE

            (imageView?.parent as? ViewGroup)?.run {
                // Skipped when the image view is null or already detached from its parent.
                removeView(imageView)
            }
        })
    }
}
