/*
 * Shows the confirm dialog for leaving after the policy, with back and exit buttons. Back and
 * outside touches cannot close it. Its texts come in two sets chosen by a publish-area value: 1
 * selects the plain strings and any other value the "_gp" strings. The builder stores that value
 * in the arguments bundle, so a recreated dialog reuses it. Back reopens the policy dialog with
 * the same listener, span handler and arguments. Exit calls `onExit` and clears the builder's
 * stored values. The dialog closes only when its confirm listener returns true, and the builder's
 * listener always does.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import ui.callback.ExitActionCallback as PolicyExitListener
import ui.callback.ViewClickListener as ConfirmListener

class PolicyExitConfirmDialog private constructor(context: Context)
    : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var confirmListener: ConfirmListener? = null
    private var callback: PolicyDialogFragment? = null
    /**
     * This is only a default taken at construction; the builder replaces it before `setupViews`
     * runs.
     */
    private var publishArea = EwPolicySDK.getDisagreeAction()

    /**
     * This is kept out of `init` so the builder can set `publishArea` first; all four texts are
     * picked from it. For example, value 1 gives `ew_policy_back`, and value 2 gives
     * `ew_policy_back_gp`.
     */
    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        val flag = publishArea == 1
        findViewById<TextView>(R.id.ew_exit_confirm_title)
            .setText(if (flag) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        findViewById<TextView>(R.id.ew_exit_confirm_desc)
            .setText(if (flag) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)
        findViewById<TextView>(R.id.ew_policy_back)
            .setText(if (flag) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        findViewById<TextView>(R.id.ew_policy_exit)
            .setText(if (flag) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)

        findViewById<View?>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        setOnKeyListener(::consumeKey)
    }

    private fun consumeKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * With no listener the comparison is null rather than true, so the dialog stays open; a
     * listener that returns false also keeps it showing.
     */
    override fun onClick(view: View?) {
        if (confirmListener?.onClick(view) == true) {
            callback?.dismissSafely() ?: dismiss()
        }
    }

    class PolicyExitConfirmBuilder(context: Context) : BaseDialogBuilder(
        context, DialogFragmentConfig.DialogFragmentSettings.policyExitConfig()
    ) {
        private var exitListener: PolicyExitListener? = null
        /**
         * This is stored untyped and cast unchecked to `(URLSpan) -> URLSpan?` when handed to
         * `PolicyDialog`, so callers must pass a function of that shape.
         */
        private var extraListener: Function1<*, *>? = null

        companion object {
            /**
             * These helpers let the anonymous listener below reach the builder's context and
             * `dialogType` through an explicit builder reference.
             */
            private fun contextOf(builder: PolicyExitConfirmBuilder) = builder.context2
            private fun stateOf(builder: PolicyExitConfirmBuilder) = builder.dialogType
        }

        override fun onCreateDialog(arguments: Bundle): PolicyExitConfirmDialog {
            // Capturing both listeners now fixes what the dialog uses, even if the setters are
            // called again later.
            val l1 = exitListener
            val l2 = extraListener
            val listener = object : ConfirmListener {
                override fun onClick(v: View?): Boolean {
                    when (v?.id) {
                        R.id.ew_policy_back -> {
                            DialogFragmentConfig.DialogFragmentSettings.policyExitFlags().showNext = false
                            // Back opens a fresh `PolicyDialog`, passing each listener only when
                            // it is non-null, plus the unchanged arguments.
                            PolicyDialog.PolicyDialogBuilder(contextOf(this@PolicyExitConfirmBuilder))
                                .run {
                                    l1?.let(::setListener)
                                    @Suppress("UNCHECKED_CAST")
                                    l2?.let { this.setSpanHandler(it as (URLSpan) -> URLSpan?) }
                                    withArguments(arguments)
                                }
                                .show2()
                        }
                        R.id.ew_policy_exit -> {
                            l1?.onExit()
                            // Clearing all slots leaves nothing for a later `canRestore` to put
                            // back.
                            stateOf(this@PolicyExitConfirmBuilder).argValues.fill(null)
                            DialogFragmentConfig.DialogFragmentSettings.policyExitFlags().showNext = false
                        }
                    }
                    // Returning true for every id, unknown ones included, makes each click close
                    // the dialog.
                    return true
                }
            }
            return PolicyExitConfirmDialog(context2).apply {
                callback = fragmentHelper
                // On first creation the bundle has no "PublishArea", so the current value is
                // written into it; later creations from the same bundle read it back. For example,
                // if `getDisagreeAction()` returned 1 at first show, a rebuild keeps 1 even if the
                // SDK now returns 2.
                publishArea = if (arguments.containsKey("PublishArea")) {
                    arguments.getInt("PublishArea",
                        EwPolicySDK.getDisagreeAction())
                } else {
                    arguments.putInt("PublishArea", publishArea)
                    publishArea
                }
                confirmListener = listener
                // This must follow the `publishArea` assignment, because `setupViews` picks every
                // text from it.
                setupViews()
            }
        }

        override fun saveState(): Bundle {
            // Slots 2 and 3 carry the two listeners across recreation; canRestore reads them
            // back in the same order.
            dialogType.argValues[2] = exitListener
            dialogType.argValues[3] = extraListener
            return super.saveState()
        }

        /**
         * Each slot is read with a safe cast; an empty or wrongly typed slot leaves that listener
         * as it is.
         */
        override fun canRestore(savedInstanceState: Bundle?): Boolean {
            (dialogType.argValues[2] as? PolicyExitListener)?.let(::setExitListener)
            (dialogType.argValues[3] as? Function1<*, *>)?.let { setExtraListener(it) }
            return super.canRestore(savedInstanceState)
        }

        fun setExtraListener(extraListener: Function1<*, *>?): PolicyExitConfirmBuilder {
            this.extraListener = extraListener
            return this@PolicyExitConfirmBuilder
        }

        fun setExitListener(exitListener: PolicyExitListener?): PolicyExitConfirmBuilder {
            this.exitListener = exitListener
            return this@PolicyExitConfirmBuilder
        }
    }
}
