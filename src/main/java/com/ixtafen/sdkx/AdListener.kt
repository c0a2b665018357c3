package com.ixtafen.sdkx

interface AdListener {

    /**
     * Triggered when the ad has loaded.
     */
    fun onAdLoaded(ad: Ad) {}

    /**
     * Triggered when a request for an ad has been made.
     */
    fun onAdRequest(ad: Ad) {}

    /**
     * Triggered when revenue for the ad is reported.
     */
    fun onAdRevenue(ad: Ad) {}

    /**
     * Called when an ad fails to load.
     *
     * @param e The error thrown
     */
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}

    /**
     * Only these four callbacks lack defaults, so every listener must implement close, click,
     * shown and rewarded.
     */
    fun onAdFailedToShow(ad: Ad, e: Exception) {}

    fun onAdClosed(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onAdShown(ad: Ad)

    fun onAdRewarded(ad: Ad)
}
