/*
 * A star-rating dialog that plays a looping hand animation over the stars until the first touch,
 * then waits for the user to press the rate button. When pressed, ratings at or below threshold
 * lead to a feedback dialog. Higher ratings lead to an in-app review request or the store page.
 * Both paths report the rating to the callback first and, when allowRedirect is false, leave the
 * dialog open. Back press and outside touches are blocked, so the dialog closes only through the
 * close button or a redirect.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import app.ixtafen.SdkPreferences
import feedback.ui.FeedbackDialogs
import java.util.Locale

@Suppress("unused")
class RateDialog private constructor(private val activity: FragmentActivity): Dialog(activity, R.style.IxtafenRateDialog) {
    /**
     * Copies its threshold (default 3) and allowRedirect into the dialog it builds; the dialog's
     * constructor is private, so every instance goes through build.
     */
    class Builder {
        private var threshold = 3F

        private var allowRedirect: Boolean = true

        fun build(activity: FragmentActivity, ixtafenAppId: String, ixtafenAppSecret: String, inAppReview: Boolean): RateDialog {
            // SdkPreferences must be ready before the button reads the first-review flag.
            SdkPreferences.init(activity)
            return RateDialog(activity).also {
                it.threshold = threshold
                it.inAppReview = inAppReview
                it.appId = ixtafenAppId
                it.appSecret = ixtafenAppSecret
                it.allowRedirect = allowRedirect
            }
        }

        fun buildWithoutSecret(activity: FragmentActivity, ixtafenAppId: String, inAppReview: Boolean): RateDialog {
            // An empty secret makes the low-rating path fall back to the default feedback dialog.
            return build(activity, ixtafenAppId, "", inAppReview)
        }

        fun setAllowRedirect(allowRedirect: Boolean): Builder {
            this.allowRedirect = allowRedirect
            return this
        }

        fun setThreshold(threshold: Int): Builder {
            this.threshold = threshold.toFloat()
            return this
        }

    }
    private val btRate: TextView by lazy { findViewById(R.id.btRate) }
    private val ivHand: ImageView by lazy { findViewById(R.id.ivHand) }
    private val ratingBar: RatingBar by lazy { findViewById<RatingBar>(R.id.ratingBar) }
    private val tvTip: TextView by lazy { findViewById(R.id.tvTip) }

    private var threshold = 3F
    private var appId: String = ""
    private var appSecret: String = ""
    private var allowRedirect: Boolean = true
    private var callback: RatingListener? = null

    /**
     * The package manager is queried again on every read.
     */
    private val appVersion: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    private val handler = Handler(Looper.getMainLooper())
    private var touched: Boolean = false
    private var firstShow = true
    /**
     * The value sweeps from 1 to 7 and drives both the star progress and the hand position.
     */
    private val animator = ValueAnimator.ofFloat(1F, 7F)
    private var inAppReview: Boolean = false

    init {
        setContentView(R.layout.ixtafen_lib_rate_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This empty listener consumes clicks on the content area.
        findViewById<View>(R.id.conLayout).setOnClickListener {  }
        findViewById<View>(R.id.ivClose).setOnClickListener {
            if (RateHelper.isFastClick()) return@setOnClickListener
            animator.cancel()
            dismiss()
        }
        setCancelable(false)
        ratingBar.stepSize = 1F
        ratingBar.setIsIndicator(false)
        btRate.isInvisible = true
        ivHand.isInvisible = true
        // With whole-star steps, the button is enabled only once at least one star is set.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            btRate.isEnabled = rating >= 1
        }
        // The first touch stops the demo animation, hides the tip and hand, and shows the button.
        // Returning false still lets the rating bar handle the touch.
        ratingBar.setOnTouchListener { _, _ ->
            if (!touched) {
                touched = true
                tvTip.isInvisible = true
                btRate.isVisible = true
                ivHand.isInvisible = true
                animator.cancel()
            }
            return@setOnTouchListener false
        }
        btRate.setOnClickListener {
            if (RateHelper.isFastClick()) return@setOnClickListener
            // The comparison is inclusive: with threshold 3, a progress of 3 takes the feedback
            // path and 4 takes the review path.
            if (ratingBar.progress <= threshold) {
                callback?.onRate(ratingBar.progress)
                if (allowRedirect) {
                    // The default feedback dialog is used when either the id or the secret is
                    // empty.
                    if (appId.isEmpty() || appSecret.isEmpty()) {
                        FeedbackDialogs.createDefaultDialog(activity, appVersion)
                    } else {
                        FeedbackDialogs.createDialog(activity, appVersion, appId, appSecret)
                    }
                    dismiss()
                }
            } else {
                callback?.onRate(ratingBar.progress)
                if (inAppReview) {
                    // Review is requested only when the named review class is present at runtime;
                    // otherwise the store is opened instead.
                    if (RateHelper.isClassPresent("com.google.android.play.core.review.ReviewManager")) {
                        if (allowRedirect) {
                            // The flag defaults to true, so only the first high rating requests a
                            // review and clears it; later high ratings open the store. After a
                            // request, dismissal waits 2000 ms, and the return skips the store.
                            if (SdkPreferences.getBoolean("com.ixtafen.dialog.rate.first", true)) {
                                RateReviewHelper.requestReview(activity)
                                SdkPreferences.putBoolean("com.ixtafen.dialog.rate.first", false)
                                handler.postDelayed({
                                    dismiss()
                                }, 2000)
                                return@setOnClickListener
                            }
                            RateHelper.openStore(activity)
                            dismiss()
                        }
                    } else {
                        if (allowRedirect) {
                            RateHelper.openStore(activity)
                            dismiss()
                        }
                    }
                } else {
                    if (allowRedirect) {
                        RateHelper.openStore(activity)
                        dismiss()
                    }
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // The callback is dropped on dismissal, so showing the dialog again needs setCallback
        // again.
        callback = null
    }

    fun setAllowRedirect(allow: Boolean): RateDialog {
        allowRedirect = allow
        return this
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // firstShow limits setup to the first focus gain; otherwise each regained focus would add
        // another update listener.
        if (firstShow && hasFocus) {
            firstShow = false
            val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
            ivHand.isVisible = true
            animator.apply {
                duration = 1200
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener {
                    // Progress is the truncated value: 3.5 gives 3. With a bar width of 500, that
                    // value puts the hand at 250 left-to-right, or at -150 right-to-left.
                    ratingBar.progress = (it.animatedValue as Float).toInt()
                    if (isRtl) {
                        ivHand.translationX = -((it.animatedValue as Float) - 2) / 5F * ratingBar.width
                    } else {
                        ivHand.translationX = ((it.animatedValue as Float) - 1) / 5F * ratingBar.width
                    }
                }
            }.start()
        }
    }

    fun setAppId(ixtafenAppId: String): RateDialog {
        appId = ixtafenAppId
        return this
    }

    fun setAppSecret(ixtafenAppSecret: String): RateDialog {
        appSecret = ixtafenAppSecret
        return this
    }

    fun setThreshold(threshold: Float): RateDialog {
        this.threshold = threshold
        return this
    }

    fun setCallback(callback: RatingListener?): RateDialog {
        this.callback = callback
        return this
    }

    fun setInAppReview(inAppReview: Boolean): RateDialog {
        this.inAppReview = inAppReview
        return this
    }

    /**
     * Left empty so that back presses cannot close the dialog.
     */
    override fun onBackPressed() {

    }

    /**
     * Receives the progress whenever the rate button is pressed, before any redirect.
     */
    interface RatingListener {
        fun onRate(rating: Int)
    }


}
