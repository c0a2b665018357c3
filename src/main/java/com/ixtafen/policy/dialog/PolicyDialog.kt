/*
 * Shows a privacy-policy consent dialog and turns its button presses into accept or exit outcomes.
 * PolicyDialogBuilder.onCreateDialog copies options from the argument Bundle into a new
 * PolicyDialog and installs one click listener for both buttons. Only then does it call
 * setupLayout, which inflates one of two layouts by publishArea, replaces link spans and arranges
 * the buttons. With publishArea 1 an agreement checkbox can appear; pressing accept while it is
 * unticked shows a throttled toast and schedules blinks of a highlight view through a main-looper
 * Handler whose messages the dialog handles itself. Disagree resolves an action, possibly from
 * remote config, and may exit, show a toast or open PolicyExitConfirmDialog with the same
 * arguments.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import com.ixtafen.policy.util.AuthStateManager
import com.ixtafen.policy.util.DisplayUtil
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil
import prefs.PolicyStateRecord
import ui.callback.ExitActionCallback

class PolicyDialog private constructor(
        context: Context
): Dialog(context, R.style.PolicyDialog), Handler.Callback {

    /**
     * Starts from EwPolicySDK.getDisagreeAction() until onCreateDialog overrides it from the
     * Bundle; the value 1 selects the checkbox layout, the message text and the checkbox path, and
     * any other value selects the alternate layout.
     */
    private var publishArea = EwPolicySDK.getDisagreeAction()
    /**
     * OnLineCtrl means layoutButtons resolves the button arrangement from remote config instead of
     * using this field.
     */
    private var disagreeState = DisagreeState.OnLineCtrl
    /**
     * Fragment that owns this dialog; when set, the click listener dismisses through it rather
     * than calling dismiss() directly.
     */
    private var callback: PolicyDialogFragment? = null
    /**
     * Optional hook that may substitute each URLSpan found in the message and checkbox texts; see
     * replaceUrlSpan.
     */
    private var spanHandler: ((span: URLSpan) -> URLSpan?)? = null
    /**
     * Shared by both buttons; it must be assigned before setupLayout runs, because setupLayout
     * attaches it.
     */
    private var clickListener: View.OnClickListener? = null
    private var checkBoxVisible = false
    /**
     * While false, accept is refused by checkAgreement.
     */
    private var checkBoxChecked = false
    private var checkBgView: View? = null
    /**
     * Both are created lazily by the first refused accept and are torn down in onCheckBoxClicked
     * and onDismissed.
     */
    private var handler: Handler? = null
    private var animator: ObjectAnimator? = null
    /**
     * Time of the last "please tick the box" toast, used to show it at most once every 2000 ms.
     */
    private var lastClickTime = 0L

    /**
     * Builds the whole view and reads every option field, so it has to run after onCreateDialog
     * has filled in publishArea, the checkbox flags, spanHandler and clickListener.
     */
    private fun setupLayout() {
        // The checkbox is only possible for publishArea 1; for any other area it is forced hidden.
        checkBoxVisible = publishArea == 1 && checkBoxVisible
        // A hidden checkbox counts as ticked, so accept passes checkAgreement at once. For
        // example, publishArea 2 gives visible false and therefore checked true.
        checkBoxChecked = !checkBoxVisible || checkBoxChecked
        val layoutId: Int = if (publishArea == 1) {
            R.layout.ew_policy_dialog_private_policy
        } else {
            R.layout.ew_policy_dialog_private_policy_gp
        }
        val descTextId =
            if (publishArea == 1) {
                R.string.ew_policy_private_policy_msg
            } else {
                R.string.ew_policy_pp_footer
            }
        setContentView(layoutId)

        val acceptButton = findViewById<View>(R.id.ew_policy_accept)
        val disagreeButton = findViewById<View>(R.id.ew_policy_disagree)
        acceptButton?.setOnClickListener(clickListener)
        disagreeButton?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        // consumeKey returns true for every key, so Back never cancels the dialog and the user has
        // to press one of the buttons.
        setOnKeyListener { dialog, keyCode, event -> consumeKey(dialog, keyCode, event) }
        val textView = findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        if (textView != null) {
            textView.movementMethod = LinkMovementMethod.getInstance()

            // 处理文本区域的点击事件
            val descText: String = context.resources.getString(descTextId)
            val mDescText: SpannableStringBuilder = fromHtml(if (publishArea == 1) descText
            else descText.replace(Regex("ew://ixtafen.com"), "ew://${context.packageName}"))
                    as SpannableStringBuilder
            // getSpans returns an array, so replacing spans inside forEach does not disturb the
            // iteration.
            mDescText
                    .getSpans(0, mDescText.length, URLSpan::class.java)
                    .forEach {
                        replaceUrlSpan(mDescText, it)
                    }
            textView.text = mDescText
        }

        if (checkBoxVisible) {
            // 处理按钮区域的边距
            (acceptButton?.parent as? ConstraintLayout)?.apply {
                val params = (layoutParams as? ConstraintLayout.LayoutParams)
                if (params != null) {
                    // Pulls the button row closer to the checkbox; a 30 px top margin becomes 10
                    // px.
                    params.topMargin /= 3
                    layoutParams = params
                }
            }

            // 处理判断区域的文本点击事件
            val checkText: TextView? = findViewById(R.id.ew_policy_check_text)
            if (checkText != null) {
                checkText.movementMethod = LinkMovementMethod.getInstance()

                val descText: String = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text)
                val mDescText: SpannableStringBuilder = fromHtml(descText)
                        as SpannableStringBuilder
                mDescText
                        .getSpans(0, mDescText.length, URLSpan::class.java)
                        .forEach {
                            replaceUrlSpan(mDescText, it)
                        }
                checkText.text = mDescText
            }

            // 处理判断复选框
            val v = findViewById<View>(R.id.ew_policy_check)
            if (v != null) {
                v.isSelected = checkBoxChecked
                v.visibility = View.VISIBLE
                // Ticking from here is the only way to set checkBoxChecked after the dialog opens,
                // apart from restored state.
                v.setOnClickListener { onCheckBoxClicked(it) }
            }
            checkBgView = findViewById(R.id.ew_policy_check_bg)
            // Hidden until checkAgreement's blink animation shows it.
            checkBgView?.visibility = View.INVISIBLE
        }

        val isPortrait = DisplayUtil.isPortrait(context)
        val isLargeScreen = DisplayUtil.isLargeScreen(context)

        // 处理排列布局
        if (acceptButton != null && disagreeButton != null) {
            // Passes true only for landscape on a screen that isn't large; layoutButtons honours
            // OnBottom only in that case.
            layoutButtons(acceptButton, disagreeButton, disagreeState, !isPortrait && !isLargeScreen)
        }

        // 在横屏的情况下，限制说明区域的高度
        if (!isPortrait) {
            // These returns exit setupLayout entirely, which is harmless because this height cap
            // is its last step.
            val descView = findViewById<View>(R.id.ew_desc) ?: return
            val rootView = descView.parent
            val hostLayoutParams = descView.layoutParams
            if (descView is ScrollView
                    && rootView is ConstraintLayout
                    && hostLayoutParams is ConstraintLayout.LayoutParams) {
                // The scroll view is measured down to the checkbox (area 1) or to the button row
                // (other areas), whichever sits right below it.
                val buttonId = if (publishArea == 1) R.id.ew_policy_check else R.id.ew_buttons
                if (this.findViewById<View>(buttonId) == null) {
                    return
                }

                // 以对话框宽度和可用屏幕高度测量父布局，获取所需要的高度
                val width = context.resources
                        .getDimension(if (isPortrait) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width)
                        .toInt()
                // Usable height is the full display height minus the status bar, which is the
                // space the dialog can take.
                val height = context.resources.displayMetrics.heightPixels - DisplayUtil.getStatusBarHeight(context)

                // 先暂时锁定为设置的最大高度，下方会修改回来
                val oldMaxHeight = hostLayoutParams.matchConstraintMaxHeight
                // Temporarily stretches the scroll view from its top constraint down to the anchor
                // view, so that measuring the root shows how much room is left for the text.
                hostLayoutParams.height = 0
                hostLayoutParams.matchConstraintMaxHeight = 0
                hostLayoutParams.bottomToTop = buttonId
                rootView.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
                // The root is measured at an exact width and height, which gives descView a
                // measured height for the space between its top and the anchor.
                rootView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                )

                // 最后再决定最接近的高度
                hostLayoutParams.matchConstraintMaxHeight = oldMaxHeight.coerceAtMost(descView.measuredHeight)
                hostLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                rootView.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                // Removing the temporary anchor and restoring WRAP_CONTENT lets short text stay
                // compact while long text scrolls under the cap.
                hostLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }

    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * Toggles the selected state, which doubles as the tick mark, and mirrors it into
     * checkBoxChecked.
     */
    private fun onCheckBoxClicked(view: View) {
        view.isSelected = !view.isSelected
        checkBoxChecked = view.isSelected
        // Once ticked, any pending or running blink is stopped, because it no longer has to draw
        // attention.
        if (checkBoxChecked) {
            handler?.removeMessages(0)
            if (animator?.isRunning == true) {
                animator?.cancel()
            }
        }
    }

    /**
     * Returns whether accept may proceed; when it may not, it shows a toast and schedules the
     * highlight to blink.
     */
    private fun checkAgreement(): Boolean {
        if (checkBoxChecked) {
            return true
        }

        val currentTimeMillis = System.currentTimeMillis()
        // A toast at 0 ms and a press at 1500 ms shows nothing new; a press at 2500 ms shows the
        // toast again.
        if (currentTimeMillis - lastClickTime > 2000L) {
            ToastUtil.show(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastClickTime = currentTimeMillis
        }

        // Without a highlight view there is nothing to animate, so the press is simply refused.
        val bgView = checkBgView ?: return false
        val animator = animator
            ?: ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
                duration = 1300L
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {
                        bgView.visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        bgView.visibility = View.INVISIBLE
                    }

                    override fun onAnimationStart(animation: Animator) {
                        bgView.alpha = 0f
                        bgView.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
            }

        // Cancelling first means the handler's next message restarts the animation from the
        // beginning.
        if (animator.isRunning) {
            animator.cancel()
        }

        val handler: Handler =
            handler ?: Handler(Looper.getMainLooper(), this).also {
                handler = it
            }
        this.animator = animator
        // Schedules two blinks: one at 1500 ms and another at 4300 ms, which is 1500 ms after the
        // first 1300 ms run ends. Both use message code 0, so removeMessages(0) clears them
        // together.
        handler.sendEmptyMessageDelayed(0, 1500)
        handler.sendEmptyMessageDelayed(0, 1500 + 1300 + 1500)
        return false
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and later, and the one-argument form on older releases.
     */
    private fun fromHtml(s: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(s)
        }
    }

    /**
     * Swaps one URLSpan for a replacement over the same range and with the same flags.
     */
    private fun replaceUrlSpan(
        mDescText: SpannableStringBuilder,
        it: URLSpan
    ) {
        val start = mDescText.getSpanStart(it)
        val end = mDescText.getSpanEnd(it)
        val flags = mDescText.getSpanFlags(it)
        val span = spanHandler?.invoke(it)

        val finalSpan: URLSpan = when {
            // When the hook is absent, returns null or returns the span it was given, the link is
            // wrapped in a SafeURLSpan for the same URL.
            span == null || span == it -> SafeURLSpan(it.url, publishArea != 1)
            else -> span
        }

        // The new span is set before the old one is removed, which keeps start, end and flags
        // captured from the original.
        mDescText.setSpan(finalSpan, start, end, flags)
        mDescText.removeSpan(it)
    }

    /**
     * Rearranges the two buttons according to the resolved DisagreeState, starting from the XML
     * layout.
     */
    private fun layoutButtons(
        acceptButton: View,
        disagreeButton: View,
        disagreeState: DisagreeState,
        landScape: Boolean
    ) {
        // An explicit state wins. OnLineCtrl falls back to the remote config key
        // "ew_policy_disagree_state" (default OnBottom), and a number that matches no usable state
        // becomes OnLeft.
        val state = disagreeState.takeIf { it != DisagreeState.OnLineCtrl }
            ?: EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_state", DisagreeState.OnBottom.no).let { stateNo ->
                DisagreeState.values().find { it.no == stateNo && it != DisagreeState.OnLineCtrl }
            }
            ?: DisagreeState.OnLeft
        // OnBottom survives only in small-screen landscape; for example, portrait with OnBottom
        // from config is laid out as OnLeft.
        val actualState = if (landScape || (state != DisagreeState.OnBottom)) state else DisagreeState.OnLeft

        when (actualState) {
            DisagreeState.OnLeft -> {
                val acceptButtonLayoutParams = acceptButton.layoutParams as ConstraintLayout.LayoutParams
                val disagreeButtonLayoutParams = disagreeButton.layoutParams as ConstraintLayout.LayoutParams

                acceptButtonLayoutParams.setMargins(0, 0, 0, 0)

                acceptButtonLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                acceptButtonLayoutParams.leftToRight = R.id.ew_policy_disagree
                // Chained weights of 1 (disagree) and 2 (accept) give accept about two thirds of
                // the row width.
                acceptButtonLayoutParams.horizontalWeight = 2f
                acceptButton.layoutParams = acceptButtonLayoutParams

                disagreeButtonLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                disagreeButtonLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                disagreeButtonLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                disagreeButtonLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                disagreeButtonLayoutParams.rightToLeft = R.id.ew_policy_accept
                disagreeButtonLayoutParams.horizontalWeight = 1f
                disagreeButtonLayoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                // A 12 dp gap to the right of disagree; at density 2.0 it is 24 px.
                disagreeButtonLayoutParams.setMargins(0, 0, context.resources.displayMetrics.density.times(12).toInt(), 0)
                disagreeButton.layoutParams = disagreeButtonLayoutParams
                disagreeButton.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            DisagreeState.Invisible -> {
                // GONE hides the disagree button and gives its space to the others. All remaining
                // states keep the XML arrangement unchanged.
                disagreeButton.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Receives the delayed blink messages from checkAgreement and starts the animator if it exists
     * and isn't already running.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (animator?.isRunning == false) {
            animator?.start()
        }
        return true
    }

    /**
     * Creates PolicyDialog inside the private-policy dialog fragment config and keeps the
     * callbacks across save and restore.
     */
    class PolicyDialogBuilder : BaseDialogBuilder {
        private var listener: ExitActionCallback? = null
        private var spanHandler :  ((span: URLSpan) -> URLSpan?)? = null

        constructor(context: Context) : super(context, DialogFragmentConfig.getPrivatePolicy())
        constructor(context: FragmentActivity) : super(context, DialogFragmentConfig.getPrivatePolicy())

        private fun launchFlow(listener: ExitActionCallback?, extraListener: ((span: URLSpan) -> URLSpan?)?) {
            // Disables the exit-confirm config, then shows PolicyExitConfirmDialog with the same
            // exit listener, span hook and current args.
            DialogFragmentConfig.getExitConfirmPolicy().isEnabled = false
            PolicyExitConfirmDialog.PolicyExitConfirmBuilder(context2)
                    .setExitListener(listener)
                    .setExtraListener(extraListener)
                    .withArguments(args)
                    .show2()
        }

        /**
         * Listener and span handler are kept in dialogType.argValues slots 2 and 3 rather than the
         * Bundle, since lambdas cannot be written to it. The checkbox state goes into arguments.
         */
        override fun saveState(): Bundle {
            dialogType.argValues[2] = listener
            dialogType.argValues[3] = spanHandler
            // Only when the live dialog is a PolicyDialog is its current tick copied, so a
            // recreated dialog reopens with the same tick.
            fragmentHelper?.dialog?.let {
                if (it is PolicyDialog) {
                    args.putBoolean("CheckBoxChecked", it.checkBoxChecked)
                }
            }

            return super.saveState()
        }

        /**
         * The callbacks are put back through the setters before the base class decides whether
         * restore can go ahead.
         */
        override fun canRestore(bundle: Bundle?): Boolean {
            (dialogType.argValues[2] as? ExitActionCallback)?.let { setListener(it) }
            (dialogType.argValues[3] as? ((span: URLSpan) -> URLSpan?))?.let { setSpanHandler(it) }

            return super.canRestore(bundle)
        }

        /**
         * Stops pending blink messages and the animation so that nothing touches the highlight
         * view after dismissal.
         */
        override fun onDismissed(success: Boolean, dialog: DialogInterface) {
            if (dialog is PolicyDialog) {
                dialog.handler?.removeMessages(0)
                if (dialog.animator?.isRunning == true) {
                    dialog.animator?.cancel()
                }
            }
            super.onDismissed(success, dialog)
        }

        fun setListener(listener: ExitActionCallback): PolicyDialogBuilder {
            this.listener = listener
            return this
        }
        fun setSpanHandler(func: (span: URLSpan) -> URLSpan?): PolicyDialogBuilder {
            this.spanHandler = func
            return this
        }
        /**
         * Area 1 also sets PolicyIsCNAccount true; every other area sets it false.
         */
        fun setPublishArea(area: Int): PolicyDialogBuilder {
            args.putInt("PublishArea", area)
            args.putBoolean("PolicyIsCNAccount", area == 1)
            return this
        }

        /**
         * Copies Bundle options into the new dialog, installs the shared click handling, builds
         * the layout and logs that the popup was shown.
         */
        override fun onCreateDialog(bundle: Bundle): PolicyDialog {
            val context = context2
            val dialog = PolicyDialog(context)
            // With no fragment helper this is null, and the click listener then falls back to
            // dialog.dismiss().
            dialog.callback = fragmentHelper
            val prefs = PolicyStateRecord(
                context, "policy_state"
            )
            // Captured by the click lambda, so the double-press timing for ShowToast is per
            // dialog.
            var lastClickTime = 0L
            var disagreeAction: DisagreeAction? = DisagreeAction.OnLineCtrl
            if (bundle.containsKey("PublishArea") ) {
                dialog.publishArea = bundle.getInt("PublishArea", EwPolicySDK.getDisagreeAction())
            } else {
                // Writes the default back into the Bundle, so that a later args.putAll(bundle)
                // carries the same area on.
                bundle.putInt("PublishArea", dialog.publishArea)
            }
            if (bundle.containsKey("DisagreeState")) {
                val state = bundle.getInt("DisagreeState", DisagreeState.OnLineCtrl.no)
                // A stored number that matches no state, or that equals OnLineCtrl, becomes
                // OnLeft.
                dialog.disagreeState = DisagreeState.values().find {it.no == state && it != DisagreeState.OnLineCtrl} ?: DisagreeState.OnLeft
            }
            if (bundle.containsKey("DisagreeAction")) {
                val action = bundle.getInt("DisagreeAction", DisagreeAction.OnLineCtrl.no)
                // Without a stored action, disagreeAction stays OnLineCtrl and is resolved from
                // remote config at click time; an unknown stored number becomes ShowDialog.
                disagreeAction = DisagreeAction.values().find {it.no == action && it != DisagreeAction.OnLineCtrl} ?: DisagreeAction.ShowDialog
            }
            if (bundle.containsKey("CheckBoxVisible")) {
                // This only switches the checkbox on; setupLayout can still hide it when
                // publishArea is not 1.
                if (bundle.getBoolean("CheckBoxVisible")) {
                    dialog.checkBoxVisible = true
                }
            }
            if (bundle.containsKey("CheckBoxChecked")) {
                dialog.checkBoxChecked = bundle.getBoolean("CheckBoxChecked")
            }
            val listener = listener
            dialog.spanHandler = spanHandler
            dialog.clickListener = View.OnClickListener { v: View? ->
                val id = v?.id
                var actualAction: DisagreeAction? = disagreeAction
                if (id == R.id.ew_policy_accept) {
                    // A refused accept logs an invalid-confirm event and returns early, so the
                    // dialog stays open.
                    if (!dialog.checkAgreement()) {
                        EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                        return@OnClickListener
                    }
                    EwEventSDK.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                    prefs.set(1L)
                    // Records acceptance as 1 in the policy_state prefs and copies them into the
                    // shared auth state store before the listener runs.
                    AuthStateManager.getStateStore().copyFrom(prefs)
                    listener?.onAction()
                    // Clears the saved-state slots, so a later restore does not bring the
                    // callbacks back.
                    dialogType.argValues.fill(null)
                } else if (id == R.id.ew_policy_disagree) {
                    // The remote key "ew_policy_disagree_action" is read again on every press; a
                    // missing or unusable value becomes ShowDialog.
                    if (actualAction == DisagreeAction.OnLineCtrl) {
                        val actionNo = EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_action", DisagreeAction.ShowDialog.no)
                        actualAction = DisagreeAction.values().find {it.no == actionNo && it != DisagreeAction.OnLineCtrl} ?: DisagreeAction.ShowDialog
                    }
                    // ShowToast is only allowed for area 1; other areas get the confirm dialog
                    // instead.
                    if (dialog.publishArea != 1 && actualAction == DisagreeAction.ShowToast) {
                        actualAction = DisagreeAction.ShowDialog
                    }

                    when (actualAction) {
                        DisagreeAction.ShowDialog -> {
                            // Saves the current tick, so the exit-confirm flow carries it on in
                            // args.
                            bundle.putBoolean("CheckBoxChecked", dialog.checkBoxChecked)
                            args.putAll(bundle)
                            launchFlow(listener, spanHandler)
                        }
                        DisagreeAction.ShowToast -> {

                            val currentTimeMillis = System.currentTimeMillis()
                            val offset = currentTimeMillis - lastClickTime
                            // Exit needs a second press 400 to 2000 ms after the toast; for
                            // example, a toast at t and a press at t+900 exits.
                            if (offset in 400..2000) {
                                listener?.onExit()
                                dialogType.argValues.fill(null)
                            } else {
                                // The first press (lastClickTime 0) or a press after 2000 ms shows
                                // the toast and restarts the window. A press at t+200 does nothing
                                // and keeps the dialog open.
                                if (lastClickTime == 0L || offset > 2000) {
                                    lastClickTime = currentTimeMillis
                                    ToastUtil.show(context, R.string.ew_policy_exit_policy_tip)
                                }
                                return@OnClickListener
                            }
                        }
                        // Exits at once without asking.
                        DisagreeAction.Exit -> {
                            listener?.onExit()
                            dialogType.argValues.fill(null)
                        }
                        else -> {

                        }
                    }
                }
                // Every path that reaches this line dismisses the dialog; refused or toast-only
                // presses have already returned.
                dialog.callback?.dismissSafely() ?: dialog.dismiss()
            }
            // Must follow the listener and spanHandler assignments above, because setupLayout
            // reads both.
            dialog.setupLayout()

            var flag = "non_first_time"

            // The flag becomes "first_time" only when setIfClear runs the block for bit value 8.
            prefs.setIfClear(8L) {
                flag = "first_time"
                return@setIfClear true
            }

            EwEventSDK.logEvent(context, "popup_window", HashMap<String, String>().also {
                it["popup_id"] = "privacy"
                it["flags"] = flag
            })

            return dialog
        }
    }
}
