/*
 * Shows policy text as HTML in a full-screen WebView dialog, with the content taken from a
 * PolicyBuilder obtained from EwPolicySDK. The nested builder is the only way to construct the
 * dialog. BaseDialogBuilder passes its arguments bundle to onCreateDialog, and the builder copies
 * each recognised key into the dialog's PolicyBuilder and hands over the fragment helper. Only
 * after that does it call initViews, which renders the built HTML. The close button dismisses
 * through the hosting PolicyDialogFragment when there is one, and dismisses the bare dialog
 * otherwise.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import policy.PolicyBuilder

internal class PolicyContentDialog private constructor(context: Context) :
    Dialog(context, R.style.EwPolicyFullScreenDialog) {
    
    /**
     * Each dialog gets its own PolicyBuilder, and the nested builder configures it before
     * initViews so the rendered HTML reflects those settings.
     */
    private val contentConfig: PolicyBuilder = EwPolicySDK.newPrivacyBuilder(context)
    private var fragmentHelper: PolicyDialogFragment? = null

    private fun initViews() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener { v: View ->
            onCloseClicked(v)
        }
        // The base URL and history URL are null. The document is whatever contentConfig.build()
        // returns at this moment, so setter calls made after initViews do not change what is
        // shown.
        findViewById<WebView>(R.id.ew_policy_content).loadDataWithBaseURL(
            null,
            contentConfig.build(),
            "text/html",
            "UTF-8",
            null
        )
    }

    private fun onCloseClicked(v: View) {
        // fragmentHelper is null when show2 showed the dialog directly from a context that is not
        // a FragmentActivity, and then the dialog closes itself. Otherwise the fragment does the
        // dismissing.
        if(fragmentHelper != null) {
            fragmentHelper?.dismissSafely()
        }else{
            dismiss()
        }
    }

    class PolicyContentBuilder(context: Context) : BaseDialogBuilder(
        context,
        DialogFragmentConfig.getPolicyContent()
    ) {
        
        override fun onStarted(supportInstanceState: Boolean, dialog: Dialog) {
            // The popup_window event is logged only when supportInstanceState is false. The call
            // to super, which fires the show listener and updates the request's isDismissed, runs
            // either way.
            if(!supportInstanceState) {
                EwEventSDK.logEvent(
                    context2, "popup_window", mapOf(
                        "popup_id" to "PolicyContent"
                    ))
            }
            super.onStarted(supportInstanceState, dialog)
        }
        
        override fun onCreateDialog(args: Bundle): Dialog {
            val dialog = PolicyContentDialog(context2)
            if (args.containsKey("PolicyTextColor")) {
                dialog.contentConfig.setForeColor(args.getInt("PolicyTextColor", 0x3D3D3D))
            }
            if (args.containsKey("PolicyBgColor")) {
                dialog.contentConfig.setBgColor(args.getInt("PolicyBgColor", Color.WHITE))
            }
            if (args.containsKey("PolicyAccount")) {
                val accountNo = args.getInt("PolicyAccount", 0)
                var account: EwPolicySDK.PolicyAccount? = null
                // Finds the first enum entry whose No_ equals the stored number and stops there.
                // If no entry matches, account stays null and the PolicyBuilder keeps its current
                // account.
                for (acc in EwPolicySDK.PolicyAccount.values()) {
                    if (acc.No_ == accountNo) {
                        account = acc
                        break
                    }
                }
                if (account != null) {
                    dialog.contentConfig.setAccount(account)
                }
            }
            // Both the custom account and the email must be present. The CN flag falls back to
            // false when it is absent.
            if (args.containsKey("PolicyCustomAccount") && args.containsKey("PolicyEmail")) {
                val account = args.getString("PolicyCustomAccount", "")
                val email = args.getString("PolicyEmail", "")
                val isCNAccount = args.getBoolean("PolicyIsCNAccount", false)
                dialog.contentConfig.setAccountInfo(account, email, isCNAccount)
            }
            if (args.containsKey("PolicyContentType")) {
                dialog.contentConfig.setDocumentType(args.getInt("PolicyContentType", 1))
            }
            // Passing the helper in lets the close button dismiss through the hosting fragment.
            dialog.fragmentHelper = fragmentHelper
            dialog.initViews()
            return dialog
        }

        /**
         * Overridden to return the concrete builder type so calls can be chained, and widened to
         * public.
         */
        public override fun setOnDismissListener(l: DialogInterface.OnDismissListener): PolicyContentBuilder {
            super.setOnDismissListener(l)
            return this
        }
    }
}
