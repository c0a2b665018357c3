/*
 * Keeps the list of ads to display along with display settings. Ads are added only when no app
 * with their pkg is installed. refresh then removes any whose pkg has since been installed and
 * orders the rest by descending weight. canShow runs that refresh before reporting whether
 * anything is left. allAd hands out a snapshot of the list and clears every isCurrentItem flag.
 */
package com.ixtafen.ad.list.info

import android.content.Context
import android.content.pm.PackageManager

class ConfigInfo {
  var count = 1
  var offset = 3
  var repeat = true
  var interval = 2
  var interval2 = 5
  var adList: MutableList<AdInfo> = ArrayList()

  /**
   * A NameNotFoundException means the package is absent, so it returns false.
   */
  private fun queryInstalled(context: Context, pkg: String): Boolean {
    return try {
      context.packageManager.getPackageInfo(pkg, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }
  }

  fun addAdInfo(context: Context, info: AdInfo) {
    val isPkgExist = queryInstalled(context, info.pkg)
    if (!isPkgExist) {
      // A copy is stored so later changes to the caller's object do not reach the list.
      val infoClone = AdInfo()
      infoClone.copy(info)
      // Only the first ad added to an empty list is marked as the current item.
      infoClone.isCurrentItem = adList.isEmpty()
      adList.add(infoClone)
    }
  }

  fun allAd(context: Context?): List<AdInfo> {
    if (adList.isEmpty()) {
      return ArrayList()
    }
    val list = ArrayList<AdInfo>()
    list.addAll(adList)
    // The snapshot holds the same objects, so the cleared flags show in the returned list too.
    for (info in adList) {
      info.isCurrentItem = false
    }
    return list
  }

  fun canShow(context: Context): Boolean {
    refresh(context)
    return adList.isNotEmpty()
  }

  fun refresh(context: Context) {
    if (adList.isEmpty()) {
      return
    }
    val currentList = ArrayList(adList)
    val newList = arrayListOf<AdInfo>()
    for (info in currentList) {
      val isPkgExist = queryInstalled(context, info.pkg)
      if (!isPkgExist) {
        newList.add(info)
      }
    }
    // Sorts by descending weight, so weights 1, 5, 3 become 5, 3, 1.
    newList.sortWith(kotlin.Comparator { ad1, ad2 ->
      ad2.weight.compareTo(ad1.weight)
    })
    adList.clear()
    adList.addAll(newList)
  }

  /**
   * Only updates the weight of ads with a matching pkg. The new order takes effect on the next
   * refresh.
   */
  fun setWeight(adInfo: AdInfo) {
    if (adList.isEmpty()) {
      return
    }
    for (info in adList) {
      if (info.pkg == adInfo.pkg) {
        info.weight = adInfo.weight
      }
    }
  }
}
