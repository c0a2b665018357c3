/*
 * Holds one DialogRequest per dialog kind, each pairing a name and a number with a factory that
 * builds the matching builder from a Context. The getters return these same instances on every
 * call. As a result, fields such as isDismissed and argValues on a request are shared by every
 * builder of that kind. The two exit-confirm requests take the argHolder of the request they are
 * paired with, and four requests turn notifyOnDismiss off.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.AuthExitConfirmDialog
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.PolicyExitConfirmDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog

object DialogFragmentConfig {
    /**
     * The lambda builds a new SchoolAgeBuilder from whatever Context it is given.
     */
    private val schoolAgeType = PolicyDialogFragment.DialogRequest(
        "SchoolAgeDialog", 4) { context: Context ->
        SchoolAgeDialog.SchoolAgeBuilder(context)
    }
    private val policyContentType = PolicyDialogFragment.DialogRequest(
        "PolicyContentDialog", 4) { context: Context ->
        PolicyContentDialog.PolicyContentBuilder(context)
    }
    private val privatePolicyType = PolicyDialogFragment.DialogRequest(
        "PrivatePolicyDialog", 4) { context: Context ->
        PolicyDialog.PolicyDialogBuilder(context)
    }.apply { notifyOnDismiss = false }

    // 与隐私政策弹窗共用参数
    private val exitConfirmPolicyType = PolicyDialogFragment.DialogRequest(
        "ExitConfirmPolicyDialog", 0) { context: Context ->
        PolicyExitConfirmDialog.PolicyExitConfirmBuilder(context)
    }.apply {
        // Both requests now refer to one argHolder object. This relies on privatePolicyType being
        // initialised earlier in this object, since the properties are initialised in declaration
        // order.
        argHolder = privatePolicyType.argHolder
        notifyOnDismiss = false
    }
    
    private val realNameAuthType = PolicyDialogFragment.DialogRequest(
        "RealNameAuthDialog", 5) { context: Context ->
        RealNameAuthDialog.Builder(context)
    }.apply { notifyOnDismiss = false }
    
    // 与实名认证弹窗共用参数
    private val exitConfirmType = PolicyDialogFragment.DialogRequest(
        "ExitConfirmDialog", 0) { context: Context ->
        AuthExitConfirmDialog.AuthExitConfirmBuilder(context)
    }.apply {
        // The same sharing as above, applied to the real-name request's holder, which is declared
        // just before this one.
        argHolder = realNameAuthType.argHolder
        notifyOnDismiss = false
    }

    private val networkErrorType = PolicyDialogFragment.DialogRequest(
        "NetworkErrorDialog", 4) { context: Context ->
        NetworkErrorDialog.NetworkErrorBuilder(context)
    }

    private val healthTipsType = PolicyDialogFragment.DialogRequest(
        "HealthTipsDialog", 4) { context: Context ->
        HealthTipsDialog.HealthTipsBuilder(context)
    }
    
    fun getSchoolAge() = schoolAgeType
    fun getPolicyContent() = policyContentType
    fun getPrivatePolicy() = privatePolicyType
    fun getExitConfirmPolicy() = exitConfirmPolicyType
    fun getRealNameAuth() = realNameAuthType
    fun getExitConfirm() = exitConfirmType
    fun getNetworkError() = networkErrorType
    fun getHealthTips() = healthTipsType

    /**
     * The requests by the role the dialogs use them in; the *Flags ones are the same requests,
     * read for their showNext flag.
     */
    object DialogFragmentSettings {
        /**
         * Each of these returns the object held in the outer field rather than a new one, so a
         * change made through either path is seen by both.
         */
        fun authExitConfig() = exitConfirmType
        fun policyExitConfig() = exitConfirmPolicyType
        fun healthTipsConfig() = healthTipsType
        fun networkErrorConfig() = networkErrorType
        fun authExitFlags() = exitConfirmType
        fun policyExitFlags() = exitConfirmPolicyType
    }
}
