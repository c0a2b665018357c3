package com.ixtafen.sdkx

/**
 * Passes every call on to [adListener]; subclasses override the calls they add work to.
 */
open class WrapAdListener(private val adListener: AdListener) : AdListener {

    override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)

    override fun onAdRequest(ad: Ad) = adListener.onAdRequest(ad)

    override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)

    override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)

    override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)

    override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)

    override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)

    override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)

    override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)
}
