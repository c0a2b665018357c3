/*
 * Reads and writes a few ad-related values in the private ".ads" shared preferences file, and
 * reads two on/off switches from the sdkX online params. Each call opens the preferences again
 * through prefs, so nothing is held in this object.
 */
package com.ixtafen.sdkx.extension

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.ixtafen.sdkx.sdkX

object Extensions {

  /**
   * 获取账号信息中的OpenId
   */
  @JvmStatic
  fun getAccountOpenId(context: Context) = prefs(context).getString("sdkx_account_openid", null)

  /**
   * 首个ECPM
   */
  @JvmStatic
  fun getFirstECPM(context: Context) = prefs(context).getFloat("sdkx_ecpm_1", 0F)

  /**
   * The edit block writes with apply, because its commit flag defaults to false.
   */
  @JvmStatic
  fun setExtraFeature(context: Context, feature: String) = prefs(context).edit {
    putString("sdkx_extra_feature", feature)
  }

  /**
   * Computed on every read, so a changed online param takes effect at once.
   */
  @JvmStatic
  val isReplaceNotFillVideoToInterstitial: Boolean
    get() = sdkX.getOnlineParam("sdkXInternal_isReplaceNotFillVideoToInterstitial").toBoolean()

  @JvmStatic
  val isHighValueInterstitialReplaceVideo: Boolean
    get() = sdkX.getOnlineParam("sdkXInternal_isHighValueInterstitialReplaceVideo").toBoolean()

  private fun prefs(context: Context): SharedPreferences =
    context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
}
