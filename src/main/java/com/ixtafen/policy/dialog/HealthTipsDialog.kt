/*
 * Shows a health-tips notice whose two buttons act the same way: tell the exit listener, then
 * close. Back and outside touches cannot dismiss it. The builder passes its listener into each
 * dialog it creates and keeps it in `argValues` slot 2 across recreation. It logs a "popup_window"
 * event only on a fresh show. The companion's `isEnabled` takes its starting value from the
 * health-tips config.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import ui.callback.ExitCallback as HealthTipsExitListener

class HealthTipsDialog private constructor(context: Context)
    : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var exitListener: HealthTipsExitListener? = null
    private var callback: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_close)?.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        // Consuming every key, Back included, leaves the two buttons as the only way out.
        setOnKeyListener(::consumeKey)
    }

    private fun consumeKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * The view id is not checked, so "i know" and "close" both call `onExit` and then dismiss.
     */
    override fun onClick(view: View?) {
        exitListener?.onExit()
        callback?.dismissSafely() ?: dismiss()
    }

    class HealthTipsBuilder : BaseDialogBuilder {
        private var exitListener: HealthTipsExitListener? = null

        constructor(context: Context): super(
            context,
            DialogFragmentConfig.DialogFragmentSettings.healthTipsConfig()
        )

        constructor(activity: FragmentActivity): super(
            activity,
            DialogFragmentConfig.DialogFragmentSettings.healthTipsConfig()
        )

        override fun saveState(): Bundle {
            // Slot 2 holds the exit listener across recreation; canRestore reads it back.
            dialogType.argValues[2] = exitListener
            return super.saveState()
        }

        /**
         * If the slot holds no listener of this type, the current listener is kept.
         */
        override fun canRestore(savedInstanceState: Bundle?): Boolean {
            (dialogType.argValues[2] as? HealthTipsExitListener)?.let(::setExitListener)
            return super.canRestore(savedInstanceState)
        }

        override fun onCreateDialog(arguments: Bundle): Dialog {
            return HealthTipsDialog(context2).apply {
                callback = fragmentHelper
                // The label is needed here: inside `apply`, a bare `exitListener` would resolve to
                // the dialog's own field.
                exitListener = this@HealthTipsBuilder.exitListener
            }
        }

        override fun onStarted(supportInstanceState: Boolean, dialog: Dialog) {
            // Logs the popup only on a fresh show, not one rebuilt from saved state.
            if (!supportInstanceState) {
                EwEventSDK.logEvent(
                    context2,
                    "popup_window", mapOf("popup_id" to "non_gametime"))
            }
            super.onStarted(supportInstanceState, dialog)
        }

        fun setExitListener(exitListener: HealthTipsExitListener): HealthTipsBuilder {
            this.exitListener = exitListener
            return this
        }
    }

    companion object {
        /**
         * The config value is read once, when the companion initialises. Assigning this property
         * later changes only this field.
         */
        @JvmStatic
        var isEnabled = DialogFragmentConfig.DialogFragmentSettings.healthTipsConfig().isEnabled
    }
}
