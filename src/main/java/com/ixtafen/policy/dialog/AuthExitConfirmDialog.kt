/*
 * Shows a confirm dialog with continue and exit buttons that Back and outside touches cannot
 * close. The builder supplies all button handling. `onCreateDialog` wraps `handleClick` in a click
 * listener, and the dialog's `onClick` runs that listener and then closes itself. Continue reopens
 * the real-name auth dialog with the same arguments and listeners. Exit may record an "UnAuth"
 * user property, tells the listener, and wipes the builder's stored values. `saveState` and
 * `canRestore` carry both listeners through recreation in `argValues` slots 2 and 3.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import ui.callback.AuthListener
import ui.callback.AuthSkipPolicy

internal class AuthExitConfirmDialog private constructor(context: Context)
    : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var clickListener: View.OnClickListener? = null
    private var callback: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View?>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_exit)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        // Returning true marks every key event as handled, Back included, so only the two buttons
        // can close the dialog.
        setOnKeyListener(::consumeKey)
    }

    private fun consumeKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * The builder's listener runs before the dismiss, so a follow-up dialog is started while this
     * one is still showing. Without a fragment helper, the dialog dismisses itself.
     */
    override fun onClick(view: View?) {
        clickListener?.onClick(view)
        callback?.dismissSafely() ?: dismiss()
    }

    class AuthExitConfirmBuilder(context: Context) : BaseDialogBuilder(
        context, DialogFragmentConfig.DialogFragmentSettings.authExitConfig()
    ) {
        companion object {
            @JvmStatic
            fun handleClick(
                builder: AuthExitConfirmBuilder,
                listener: AuthListener?,
                arguments: Bundle,
                v: View?
            ) {
                // A null view or any other id matches no branch, so the click only leads to the
                // dismiss in `onClick`.
                when (v?.id) {
                    R.id.ew_policy_continue -> {
                        // Both branches clear the auth-exit `showNext` flag.
                        DialogFragmentConfig.DialogFragmentSettings.authExitFlags().showNext = false
                        // Continue hands the same arguments bundle to `RealNameAuthDialog`, and
                        // passes the exit listener and skip policy only when they are non-null.
                        RealNameAuthDialog.Builder(builder.context2)
                            .run {
                                listener?.let(::withListener)
                                builder.authListener?.let(::withAuthProvider)
                                withArguments(arguments)
                            }
                            .show2()
                    }
                    R.id.ew_policy_exit -> {
                        // A missing "CloseAuthMode" key reads as false, so the property is written
                        // unless the arguments carry true.
                        if (!arguments.getBoolean("CloseAuthMode", false))
                            EwEventSDK.setUserProperty(
                                builder.context2, "auth_mode", "UnAuth"
                            )
                        listener?.onExit()
                        // Nulling every slot means a later `canRestore` finds no listeners to put
                        // back.
                        builder.dialogType.argValues.fill(null)
                        DialogFragmentConfig.DialogFragmentSettings.authExitFlags().showNext = false
                    }
                }
            }
        }

        private var authListener: AuthSkipPolicy? = null
        private var exitCallback: AuthListener? = null

        override fun onCreateDialog(arguments: Bundle): AuthExitConfirmDialog {
            // The local copy fixes the callback the click listener sees when the dialog is
            // created, so later `setExitCallback` calls do not reach a dialog that is already
            // built.
            val exitCallback = exitCallback
            val listener = View.OnClickListener { v -> handleClick(this, exitCallback, arguments, v) }
            return AuthExitConfirmDialog(context2).apply {
                callback = fragmentHelper
                clickListener = listener
            }
        }

        override fun saveState(): Bundle {
            // Slot 2 keeps the exit callback, slot 3 the skip policy.
            dialogType.argValues[2] = exitCallback
            dialogType.argValues[3] = authListener
            return super.saveState()
        }

        /**
         * Each safe cast yields null for an empty or wrongly typed slot, and the matching field
         * then keeps its current value.
         */
        override fun canRestore(savedInstanceState: Bundle?): Boolean {
            (dialogType.argValues[2] as? AuthListener)?.let(::setExitCallback)
            (dialogType.argValues[3] as? AuthSkipPolicy)?.let(::setAuthListener)
            return super.canRestore(savedInstanceState)
        }

        /**
         * Told on exit, and handed back to the auth dialog on continue.
         */
        fun setExitCallback(listener: AuthListener?): AuthExitConfirmBuilder {
            this.exitCallback = listener
            return this
        }

        fun setAuthListener(provider: AuthSkipPolicy?): AuthExitConfirmBuilder {
            this.authListener = provider
            return this@AuthExitConfirmBuilder
        }
    }
}
