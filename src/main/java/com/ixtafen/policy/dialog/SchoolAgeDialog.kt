/*
 * Shows a modal age-notice dialog whose message is a string resource formatted with an opening
 * sentence and an age, then rendered from HTML with tappable links. The nested builder creates the
 * dialog from the BaseDialogBuilder arguments bundle. For each of Age, OpeningSentence and IAP, it
 * either reads the stored value into the dialog or writes the dialog's default back into the
 * bundle, so the bundle ends up holding every value used. Only the two buttons close the dialog,
 * and they route the dismissal through the hosting fragment when there is one.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogFragmentConfig
import com.ixtafen.policy.dialog.fragment.PolicyDialogFragment

internal class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog),
    View.OnClickListener {
    /**
     * Set by the builder before initViews. It is null when the dialog is shown without a fragment.
     */
    private var fragmentHelper: PolicyDialogFragment? = null
    private var age = 8
    private var openingSentence = "\u672C\u6E38\u620F\u662F\u4E00\u6B3E\u4F11\u95F2\u7C7B\u6E38\u620F"
    /**
     * When true, initViews picks the IAP variant of the message resource.
     */
    private var iapMode = false
    
    private fun initViews() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this@SchoolAgeDialog)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this@SchoolAgeDialog)
        // Outside touches are ignored and onKey consumes every key, so the two buttons are the
        // only way to close the dialog.
        setCanceledOnTouchOutside(false)
        setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            onKey(
                dialog,
                keyCode,
                event
            )
        })
        val tv = findViewById<TextView>(R.id.ew_policy_school_age_msg)
        // Lets links in the HTML message respond to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
        val msgRes = if (iapMode) R.string.ew_policy_school_age_msg_iap else R.string.ew_policy_school_age_msg
        // openingSentence and age fill the resource's format arguments in that order. For example,
        // age is 8 when no Age argument was supplied.
        val msg = context.resources.getString(msgRes, openingSentence, age)
        tv.text = buildMessage(msg) as SpannableStringBuilder
    }

    private fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes each key event, including back, so hardware keys never reach the
        // dialog's default handling.
        return true
    }

    private fun buildMessage(msg: String): CharSequence {
        // The overload that takes flags exists only from API 24. Older versions use the
        // single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(msg)
        }
    }

    /**
     * Both buttons share this handler, so they close the dialog the same way.
     */
    override fun onClick(v: View) {
        if(fragmentHelper != null) {
            fragmentHelper?.dismissSafely()
        }else{
            dismiss()
        }
    }

    class SchoolAgeBuilder(context: Context) : BaseDialogBuilder(
        context,
        DialogFragmentConfig.getSchoolAge()
    ) {
        
        override fun onStarted(supportInstanceState: Boolean, dialog: Dialog) {
            // The event is logged only for a call with supportInstanceState false. The superclass
            // still fires the show listener and updates the request's state either way.
            if(!supportInstanceState){
                EwEventSDK.logEvent(
                    context2, "popup_window", mapOf(
                        "popup_id" to "schoolAge"
                    ))
            }
            super.onStarted(supportInstanceState, dialog)
        }
        
        override fun onCreateDialog(args: Bundle): Dialog {
            val dialog = SchoolAgeDialog(context2)
            // Writing the default back when a key is missing means the arguments bundle, which
            // saveState later returns, holds every value used. For example, with no Age key the
            // dialog uses 8 and the bundle gains Age=8. The same pattern applies to the two keys
            // below.
            if (args.containsKey("Age")) {
                dialog.age = args.getInt("Age", 8)
            } else {
                args.putInt("Age",dialog.age)
            }
            if (args.containsKey("OpeningSentence")) {
                dialog.openingSentence = args.getString("OpeningSentence", "\u672C\u6E38\u620F\u662F\u4E00\u6B3E\u4F11\u95F2\u7C7B\u6E38\u620F")
            } else {
                args.putString("OpeningSentence", dialog.openingSentence)
            }
            if (args.containsKey("IAP")) {
                dialog.iapMode = args.getBoolean("IAP", false)
            } else {
                args.putBoolean("IAP", dialog.iapMode)
            }
            dialog.fragmentHelper = fragmentHelper
            dialog.initViews()
            return dialog
        }

        public override fun setOnDismissListener(l: DialogInterface.OnDismissListener): SchoolAgeBuilder {
            super.setOnDismissListener(l)
            return this
        }
    }
}
