/*
 * Shows a name and ID-number form, checks the input locally, then verifies it with the server. The
 * Builder collects a listener, a skip policy and the app id; onCreateDialog hands these to a new
 * dialog and calls setupViews. submit fetches a token and verifies the pair on a worker thread,
 * then handles the answer on the main thread. A pass stores birthday and sex, saves the
 * policy_state record, copies it into AuthStateManager and saves the mode. Closing either saves
 * SkippedAuth or opens the exit confirmation, and the dialog closes in both cases.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK.AuthMode
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment
import com.ixtafen.policy.util.AuthStateManager
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.PolicyDebugConfig
import com.ixtafen.policy.util.PolicyPrefsProvider
import com.ixtafen.policy.util.RealNameApiClient
import prefs.PolicyStateRecord
import ui.callback.AuthListener
import ui.callback.AuthSkipPolicy

/**
 * Real-name check: a name and an ID number, checked by IdCardValidator and then verified by the
 * real-name server through RealNameApiClient. A pass saves birthday, sex (flag 4) and auth mode
 * RealAuth. Closing skips the check when allowed, else asks through AuthExitConfirmDialog.
 */
class RealNameAuthDialog private constructor(context: Context) :
    Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    /**
     * The context that the exit confirmation is built with; the Builder sets it.
     */
    private var hostContext: Context = context
    private var callback: PolicyDialogFragment? = null
    private var listener: AuthListener? = null
    private var authProvider: AuthSkipPolicy? = null
    /**
     * The Builder replaces this with its own args; until then, "AppId" is absent.
     */
    private var arguments = Bundle()

    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View>(R.id.ew_policy_auth_submit).setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close).apply {
            // With no provider, `null != false` is true, so the close button is shown; it is
            // hidden only when isShown() returns false.
            visibility = if (authProvider?.isShown() != false) View.VISIBLE else View.GONE
            setOnClickListener(this@RealNameAuthDialog)
        }
        // Only the buttons close it.
        setCanceledOnTouchOutside(false)
        // Returning true for every back-key event consumes it, so the back key never dismisses the
        // dialog.
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ew_policy_auth_submit -> submit()
            R.id.ew_policy_close -> {
                // Skipping is allowed by the provider or by the debug flag; otherwise the exit
                // confirmation receives the same listener, provider and arguments.
                if (authProvider?.isEnabled() == true || PolicyDebugConfig.isSkipAuth) {
                    saveMode(AuthMode.SkippedAuth)
                } else {
                    AuthExitConfirmDialog.AuthExitConfirmBuilder(hostContext)
                        .setExitCallback(listener)
                        .setAuthListener(authProvider)
                        .withArguments(arguments)
                        .show2()
                }
                // Runs on both paths, so this dialog is gone while the confirmation is showing.
                close()
            }
        }
    }

    private fun close() {
        // Uses the fragment helper when the Builder set one; with none, it dismisses the dialog
        // directly.
        callback?.dismissSafely() ?: dismiss()
    }

    private fun submit() {
        val name = findViewById<EditText>(R.id.ew_policy_real_name).text.toString().trim()
        // Upper-casing lets a lowercase check letter pass the format and checksum checks.
        val idCardNo = findViewById<EditText>(R.id.ew_policy_id_card_no).text.toString().trim().uppercase()
        // matchesFormat first: the other two checks need all 18 characters.
        val invalid = when {
            // An empty name is reported before any ID error.
            name.isEmpty() -> AuthFailedMsg.NameEmpty
            !IdCardValidator.matchesFormat(idCardNo) || !IdCardValidator.isValidChecksum(idCardNo)
                    || !IdCardValidator.isValidBirthday(idCardNo) -> AuthFailedMsg.IdCardInvalid
            else -> null
        }
        if (invalid != null) {
            showFailed(invalid)
            return
        }
        val submitButton = findViewById<View>(R.id.ew_policy_auth_submit)
        // Disabled so that a second tap cannot start another request; it is re-enabled on the main
        // thread whatever the result.
        submitButton.isEnabled = false
        // An app id from the arguments takes precedence over the one from
        // RealNameApiClient.getAppId.
        val appId = arguments.getString("AppId") ?: RealNameApiClient.getAppId(context)
        // Network calls run off the main thread; the answer comes back on it.
        Thread {
            // A null app id or an empty token leaves result null, so the verify call is skipped
            // and NetworkError is shown.
            val token = appId?.let { RealNameApiClient.fetchAccessToken(it) }
            val result = if (token.isNullOrEmpty()) null
            else RealNameApiClient.verifyRealName(VERIFY_URL, idCardNo, name, token)
            // Views may only be touched on the main thread, so the answer is posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                submitButton.isEnabled = true
                when {
                    result == null -> showFailed(AuthFailedMsg.NetworkError)
                    // Only code 0 passes; a missing code reads as -1 and shows NotMatched.
                    result.optInt("code", -1) != 0 -> showFailed(AuthFailedMsg.NotMatched)
                    else -> onPassed(idCardNo)
                }
            }
        }.start()
    }

    private fun showFailed(msg: AuthFailedMsg) {
        findViewById<TextView>(R.id.ew_policy_auth_msg).apply {
            text = msg.message
            visibility = View.VISIBLE
        }
    }

    private fun onPassed(idCardNo: String) {
        // An unparsable birthday is stored as 0, and an unknown sex as false.
        PolicyPrefsProvider.get(context).edit()
            .putLong("user_birthday", IdCardValidator.parseBirthday(idCardNo) ?: 0L)
            .putBoolean("user_sex", IdCardValidator.isFemale(idCardNo) ?: false)
            .apply()
        val record = PolicyStateRecord(context, "policy_state")
        // Value 4 is the sex-known flag; copyFrom lets the in-memory holder see the saved record.
        record.set(4L)
        AuthStateManager.getStateStore().copyFrom(record)
        // The mode is saved before close, so it is already stored when the dialog goes away.
        saveMode(AuthMode.RealAuth)
        close()
    }

    /** Saves the mode as "auth_state" and reports it as user property "auth_mode". */
    private fun saveMode(mode: AuthMode) {
        // Stored as the mode's int _value, then set in memory and reported by name.
        PolicyPrefsProvider.get(context).edit().putInt("auth_state", mode._value).apply()
        AuthStateManager.setMode(mode)
        EwEventSDK.setUserProperty(context, "auth_mode", mode.name)
    }

    /** Why a check did not pass; the message is shown in the dialog. */
    enum class AuthFailedMsg(val message: String) {
        NameEmpty("请输入姓名"),
        IdCardInvalid("身份证号码格式不正确"),
        NetworkError("网络异常，请稍后重试"),
        NotMatched("姓名与身份证号码不一致")
    }

    /**
     * Uses the real-name entry of DialogFragmentConfig for the fragment that hosts the dialog.
     */
    class Builder(context: Context) : BaseDialogBuilder(context, DialogFragmentConfig.getRealNameAuth()) {
        private var listener: AuthListener? = null
        private var authProvider: AuthSkipPolicy? = null

        fun withListener(listener: AuthListener): Builder {
            this.listener = listener
            return this
        }

        fun withAuthProvider(provider: AuthSkipPolicy): Builder {
            this.authProvider = provider
            return this
        }

        /** Kept in the arguments, so the dialog re-opened from the exit confirmation has it too. */
        fun withAppId(appId: String): Builder {
            // Stored in the Bundle, so it stays with the saved arguments.
            args.putString("AppId", appId)
            return this
        }

        /** The dialog itself, for showing without a fragment. */
        fun build(): Dialog = getDialog()

        override fun saveState(): Bundle {
            // Slots 2 and 3, shared with AuthExitConfirmDialog.
            dialogType.argValues[2] = listener
            dialogType.argValues[3] = authProvider
            return super.saveState()
        }

        /**
         * Reads slots 2 and 3 back through the same setters; a null or wrongly typed slot is
         * skipped.
         */
        override fun canRestore(savedInstanceState: Bundle?): Boolean {
            (dialogType.argValues[2] as? AuthListener)?.let(::withListener)
            (dialogType.argValues[3] as? AuthSkipPolicy)?.let(::withAuthProvider)
            return super.canRestore(savedInstanceState)
        }

        override fun onCreateDialog(args: Bundle): Dialog {
            // setupViews runs last because the close button's visibility reads authProvider.
            return RealNameAuthDialog(context2).apply {
                hostContext = context2
                callback = fragmentHelper
                listener = this@Builder.listener
                authProvider = this@Builder.authProvider
                arguments = args
                setupViews()
            }
        }
    }

    private companion object {
        const val VERIFY_URL = "https://gateway.example/v2/auth"
    }
}
