package com.ixtafen.learn_to_draw;

import callback.AdListener;

import com.ixtafen.ad.base.AdType;

import app.tracking.AdRevenueTracker;

/**
 * Forwards ad revenue events to the revenue tracker; all other ad callbacks are ignored.
 */
class AdEventListener implements AdListener {

    final MyApplication application;

    AdEventListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onAdLoad(String tag, AdType adType) {
    }

    @Override
    public void onAdRevenue(AdType adType, String tag, double revenue, String currencyUnit, String sourceName, Object thirdPart) {
        // The banner object is handed over before tracking so the tracker can attach it to the
        // banner revenue.
        if (adType == AdType.BANNER) {
            AdRevenueTracker.setBannerAd(thirdPart);
        }
        // Every ad type is reported with "applovin" as the mediation source, whatever sourceName
        // says.
        AdRevenueTracker.trackAdRevenue(application, revenue, currencyUnit, tag, adType.getValue(), sourceName, "applovin");
    }

    @Override
    public void onAdShow(String tag, AdType adType) {

    }

    @Override
    public void onAdClick(String tag, AdType adType) {

    }

    @Override
    public void onAdClose(String tag, AdType adType) {

    }

    @Override
    public void onAdFail(String tag, AdType adType) {

    }

}
