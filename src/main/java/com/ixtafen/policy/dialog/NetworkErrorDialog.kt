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
import listener.NetworkErrorListener

/**
 * Network error notice; Back and outside taps use the Dialog defaults here.
 */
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

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_i_know -> { }
            // Logs the click before opening the system settings screen.
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.eventPlatform.logEvent(
                    context, "button_click",
                    mapOf("button_id" to "goto_setting")
                )
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
        // Runs for every click, so either button closes the dialog.
        callback?.dismissSafely() ?: dismiss()
    }

    class NetworkErrorBuilder(context: Context): BaseDialogBuilder(
        context,
        DialogFragmentConfig.DialogFragmentSettings.networkErrorConfig()
    ) {

        override fun onClosed(success: Boolean, dialog: Dialog) {
            // Logs a popup event only on a close that was not successful.
            if (!success) {
                EwEventSDK.eventPlatform.logEvent(
                    hostContext(),
                    "popup_window", mapOf("popup_id" to "networkError"))
            }
            super.onClosed(success, dialog)
        }

        override fun saveState(): Bundle {
            // Slot 2 is always stored empty, so no listener is restored after recreation.
            request().argValues[2] = null
            return super.saveState()
        }

        override fun restoreState(savedInstanceState: Bundle?): Boolean {
            request().argValues[2] as? NetworkErrorListener
            return super.restoreState(savedInstanceState)
        }

        override fun createDialog(arguments: Bundle): Dialog {
            return NetworkErrorDialog(hostContext()).apply {
                callback = fragmentCallback()
                bindListener(null)
            }
        }

        /**
         * Narrows the return type so chained calls keep the NetworkErrorBuilder type.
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
