/*
 * Answers screen questions from a Context's resources: the status bar height by reflection on the
 * internal dimension class, and the large-screen and portrait checks from the current
 * Configuration.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.res.Configuration

/**
 * 屏幕参数工具类
 */
object DisplayUtil {

  fun getStatusBarHeight(context: Context): Int {
    try {
      val c = Class.forName("com.android.internal.R\$dimen")
      val obj = c.newInstance()
      val id = c.getField("status_bar_height").get(obj).toString().toInt()
      return context.resources.getDimensionPixelSize(id)
    } catch (e: Exception) {
      e.printStackTrace()
      // Any failure in the reflective lookup, such as a missing class or field, yields 0.
      return 0
    }
  }

  /**
   * 屏幕是否为大屏。
   */
  fun isLargeScreen(context: Context): Boolean =
    (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
        Configuration.SCREENLAYOUT_SIZE_LARGE

  /**
   * 屏幕是否为垂直朝向。
   */
  fun isPortrait(context: Context): Boolean =
    context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

}
