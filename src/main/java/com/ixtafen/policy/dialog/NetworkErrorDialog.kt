/*
 * Shows a network-error notice with "i know" and "go to settings" buttons. The settings button
 * logs a click event and opens the system settings screen, and both buttons then close the dialog.
 * Unlike the sibling dialogs, it installs no key listener, so Back is not intercepted. The builder
 * logs a "popup_window" event on fresh shows and clears `argValues` slot 2 on save. Its listener
 * setters are overridden to keep the builder's type for chaining. The companion keeps an
 * `isEnabled` switch, starting false, apart from the config-derived `isDefaultEnabled`.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import ui.callback.NetworkErrorListener

class NetworkErrorDialog private constructor(context: Context)
    : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var callback: PolicyDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View?>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View?>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    private fun bindListener(l: NetworkErrorListener?) {

    }

    /**
     * A null view or an unknown id runs no branch and goes straight to the dismiss below.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // This button has no action of its own; it only reaches the shared dismiss.
            R.id.ew_policy_i_know -> { }
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.logEvent(
                    context, "button_click",
                    mapOf("button_id" to "goto_setting")
                )
                // The settings screen is started from the dialog's context before the dialog is
                // dismissed.
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
        callback?.dismissSafely() ?: dismiss()
    }

    class NetworkErrorBuilder(context: Context): BaseDialogBuilder(
        context,
        DialogFragmentConfig.DialogFragmentSettings.networkErrorConfig()
    ) {

        override fun onStarted(supportInstanceState: Boolean, dialog: Dialog) {
            // Logs the popup only on a fresh show, not one rebuilt from saved state.
            if (!supportInstanceState) {
                EwEventSDK.logEvent(
                    context2,
                    "popup_window", mapOf("popup_id" to "networkError"))
            }
            super.onStarted(supportInstanceState, dialog)
        }

        override fun saveState(): Bundle {
            // Nulling slot 2 means no listener is carried into a recreated dialog.
            dialogType.argValues[2] = null
            return super.saveState()
        }

        override fun canRestore(savedInstanceState: Bundle?): Boolean {
            dialogType.argValues[2] as? NetworkErrorListener
            return super.canRestore(savedInstanceState)
        }

        override fun onCreateDialog(arguments: Bundle): Dialog {
            return NetworkErrorDialog(context2).apply {
                callback = fragmentHelper
                bindListener(null)
            }
        }

        /**
         * Narrowing the return type lets chained calls stay on `NetworkErrorBuilder`.
         */
        override fun setOnDismissListener(listener: DialogInterface.OnDismissListener): NetworkErrorBuilder {
            super.setOnDismissListener(listener)
            return this
        }

        override fun setOnShowListener(listener: DialogInterface.OnShowListener): NetworkErrorBuilder {
            super.setOnShowListener(listener)
            return this
        }
    }

    companion object {
        @JvmStatic
        var isEnabled = false
        @JvmStatic
        var isDefaultEnabled = DialogFragmentConfig.DialogFragmentSettings.networkErrorConfig().isEnabled
    }
}
