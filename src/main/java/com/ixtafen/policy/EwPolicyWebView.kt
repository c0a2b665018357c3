/*
 * Builds a policy HTML page from XML attributes and shows it in this WebView. The attribute
 * constructors read colors, document type and account settings, pass them to a PolicyBuilder, and
 * load the built HTML 200 ms later; the Context-only constructor loads nothing.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class EwPolicyWebView : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyAttributes(context, attrs, defStyle)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        if (attrs == null) return

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EwPolicyWebView,
            defStyle,
            0
        )

        val foreColor = typedArray.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = typedArray.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // Any content type other than 1 is sent to the builder as document type 2.
        val typeInt = typedArray.getInt(R.styleable.EwPolicyWebView_ewContentType, 1)
        val accountKeyInt = typedArray.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        val accountFromEnum = EwPolicySDK.PolicyAccount.values().find { it.No_ == accountKeyInt }
        val customAccountName = typedArray.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        // An explicit isCNAccount wins; otherwise the value is true when customPolicyBriefAccount
        // is absent and false when it is present.
        val isCN = when {
            typedArray.hasValue(R.styleable.EwPolicyWebView_isCNAccount) -> typedArray.getBoolean(R.styleable.EwPolicyWebView_isCNAccount, false)
            !typedArray.hasValue(R.styleable.EwPolicyWebView_customPolicyBriefAccount) -> true
            else -> false
        }
        val customAccountInfo = typedArray.getString(R.styleable.EwPolicyWebView_customEmail)

        val builder = EwPolicySDK.newPrivacyBuilder(context)
            .setForeColor(foreColor)
            .setBgColor(bgColor)
            .setDocumentType(if (typeInt != 1) 2 else 1)

        // A matching enum account comes first; a custom name and email are used only when both are
        // non-empty, and with neither, no account is set on the builder.
        when {
            accountFromEnum != null -> builder.setAccount(accountFromEnum)
            !customAccountName.isNullOrEmpty() && !customAccountInfo.isNullOrEmpty() ->
                builder.setAccountInfo(customAccountName, customAccountInfo, isCN)
        }

        // build() runs inside the delayed callback, 200 ms after the view is constructed.
        postDelayed({
            loadDataWithBaseURL(null, builder.build(), "text/html", "UTF-8", null)
        }, 200)

        // Every attribute is read into locals before this, so recycling the array does not affect
        // the delayed load.
        typedArray.recycle()
    }
}
