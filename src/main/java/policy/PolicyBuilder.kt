/*
 * Builds the text of a privacy policy or terms document from a bundled raw resource by filling in
 * its placeholders. The account name comes from setAccountInfo, or else from the PolicyAccount.
 * The mainland flag and the document type together pick one of four resources. The setters only
 * record state, and build does all the work, so they can be chained in any order before it.
 */
package policy

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.HexColorFormatter
import com.ixtafen.policy.util.ResourceReader

class PolicyBuilder(private val context: Context) {
    companion object {
        const val TYPE_POLICY: Int = 1
    }

    private var account: EwPolicySDK.PolicyAccount? = null
    private var email: String? = null
    private var accountName: String? = null
    private var mainlandChina: Boolean = false
    /**
     * Both colors go through HexColorFormatter. A bgColor of -1 is 0xFFFFFFFF as an int.
     */
    private var foreColor: Int = 0x3D3D3D
    private var bgColor: Int = -1
    /**
     * Any value other than TYPE_POLICY selects the terms document.
     */
    private var documentType: Int = TYPE_POLICY

    fun setDocumentType(type: Int): PolicyBuilder {
        this.documentType = type
        return this
    }

    fun setAccountInfo(
        accountName: String,
        email: String,
        mainlandChina: Boolean
    ): PolicyBuilder {
        this.accountName = accountName
        this.email = email
        this.mainlandChina = mainlandChina
        return this
    }

    fun setAccount(account: EwPolicySDK.PolicyAccount): PolicyBuilder {
        this.account = account
        // This overwrites the mainlandChina value set by setAccountInfo, and the reverse also
        // holds, so the setter called last decides it.
        this.mainlandChina = EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account
        return this
    }

    fun setForeColor(foreColor: Int): PolicyBuilder {
        this.foreColor = foreColor
        return this
    }

    fun setBgColor(bgColor: Int): PolicyBuilder {
        this.bgColor = bgColor
        return this
    }

    fun build(): String {
        var accountName = accountName
        val account = account
        // A custom name from setAccountInfo takes priority over the PolicyAccount's name. If
        // neither is set, build throws.
        if (accountName == null) {
            accountName = account?.accountName
            if (accountName == null) {
                throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")
            }
        }
        val resId: Int
        // Example: mainland with TYPE_POLICY gives the cn policy. Mainland with any other type
        // gives the cn terms. Otherwise the result is the gp policy or the gp terms.
        if (mainlandChina && documentType == TYPE_POLICY) {
            resId = R.raw.ew_policy_cn_policy
        } else if (mainlandChina) {
            resId = R.raw.ew_policy_cn_terms
        } else if (documentType == TYPE_POLICY) {
            resId = R.raw.ew_policy_gp_policy
        } else {
            resId = R.raw.ew_policy_gp_terms
        }
        // A resource that can't be read becomes an empty string, so build then returns "".
        var content = ResourceReader.readRawResourceAsString(context, resId) ?: ""
        // Only the cn policy has [website]. With a custom name it is removed entirely. Otherwise
        // it becomes a link whose text is [ixtafen], which the next step fills in, so this replace
        // must run first.
        if (resId == R.raw.ew_policy_cn_policy) {
            content = content.replace(
                "[website]", if (this.accountName != null) "" else "（<a target=\"_blank\" href=\"https://www.studio.example/\">[ixtafen]</a>）"
            )
        }
        content = content
            .replace("[ixtafen]", accountName!!)
            .replace("[ewForeColor]", HexColorFormatter.toHexColor(foreColor))
            .replace("[ewBgColor]", HexColorFormatter.toHexColor(bgColor))
        // The built-in contact address is swapped only when setAccountInfo supplied an email.
        if (this.email != null) {
            content = content.replace("Privacy@ixtafen.cc", this.email!!)
        }
        return content
    }
}
