/*
 * Checks the policy pages the SDK builds. A builder fills an HTML template with the document type,
 * colours and account details. The result appears either in a content dialog configured by a
 * bundle or in a web view configured by XML attributes. A build with no account must throw.
 */
package com.ixtafen.policy

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.exception.EwPolicyException
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class PolicyContentTest : PolicyTestBase() {

    @Test
    fun termsAreBuiltFromTheTemplateWithColoursAccountAndEmail() {
        // Document type 2 gives the terms of service. Colours appear in the page as lowercase hex
        // without the alpha byte, so 0xFF00FF00 becomes #00ff00 and black becomes #000000.
        val terms = EwPolicySDK.newPrivacyBuilder(app).setDocumentType(2)
            .setForeColor(0xFF00FF00.toInt()).setBgColor(Color.BLACK)
            .setAccount(EwPolicySDK.PolicyAccount.GP_COLOR_JOY).build()
        assertTrue(terms.contains("Terms of Service"))
        assertTrue(terms.contains("color: #00ff00; background-color: #000000"))
        assertTrue(terms.contains("Iris Glow") && terms.contains("Privacy@ixtafen.cc"))
        // No placeholder starting with these bracket prefixes may be left in the text.
        assertFalse(terms.contains("[ixtafen]") || terms.contains("[ew"))

        val custom = EwPolicySDK.newPrivacyBuilder(app).setAccountInfo("Acme", "me@acme.example", true).build()
        // Custom account info with no document type set gives the Chinese privacy policy, and
        // neither the website placeholder nor the default site text appears.
        assertTrue(custom.contains("隐私政策") && custom.contains("Acme") && custom.contains("me@acme.example"))
        assertFalse(custom.contains("[website]") || custom.contains("studio.example"))
        val china = EwPolicySDK.newPrivacyBuilder(app).setAccount(EwPolicySDK.PolicyAccount.MAINLAND_CHINA).build()
        assertTrue(china.contains("https://www.studio.example/\">Northwind Studio</a>"))
        assertTrue(EwPolicySDK.newPrivacyBuilder(app).setAccount(EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
            .setDocumentType(2).build().contains("用户协议"))
    }

    @Test(expected = EwPolicyException::class)
    fun noAccountIsRefused() {
        EwPolicySDK.newPrivacyBuilder(app).build()
    }

    @Test
    fun contentDialogAndWebViewLoadTheBuiltPage() {
        PolicyContentDialog.PolicyContentBuilder(activity).withArguments(Bundle().apply {
            // The dialog reads the account number, document type 2 and a blue background from the
            // bundle, and the blue background shows up in the page as #0000ff.
            putInt("PolicyAccount", EwPolicySDK.PolicyAccount.GP_DRAW_APP.No_)
            putInt("PolicyContentType", 2)
            putInt("PolicyBgColor", Color.BLUE)
        }).show2()
        idle()
        val web = latestDialog().findViewById<WebView>(R.id.ew_policy_content)
        val page = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("Grove Sketch") && page.contains("Terms of Service") && page.contains("#0000ff"))

        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.policyAccount, "${EwPolicySDK.PolicyAccount.GP_COLOR_FIT.No_}")
            .addAttribute(R.attr.ewContentType, "1").build()
        val view = EwPolicyWebView(activity, attrs)
        activity.setContentView(view)
        // 200 ms of main-looper time are run so that posted loading work completes before the
        // loaded data is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val viewPage = shadowOf(view).lastLoadDataWithBaseURL.data
        assertTrue(viewPage.contains("Fjord Hue") && viewPage.contains("Privacy Policy"))
    }
}
