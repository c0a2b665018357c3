package com.ixtafen.learn_to_draw;

import callback.AdListener;

import com.ixtafen.ad.base.AdConfigKeys;
import com.ixtafen.ad.base.AdType;
import com.ixtafen.config.EwConfigSDK;

import app.tracking.AdRevenueTracker;
import state.AppState;

/**
 * Forwards ad revenue events to the revenue tracker and keeps the screens' interstitial state in
 * {@link AppState}: a full-screen ad on screen, the last interstitial's time and the interval
 * (remote key {@code interstitial_time_limited}); all other ad callbacks are ignored.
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
        if (isFullscreen(adType)) {
            AppState.interstitialShown = true;
        }
        // The interval is read at each interstitial, so a newer remote value counts from then on.
        if (adType == AdType.INTERSTITIAL) {
            AppState.lastInterstitialTime = System.currentTimeMillis();
            AppState.interstitialIntervalSeconds = EwConfigSDK.getIntValue2(AdConfigKeys.interstitialTimeLimitedKey, 30);
        }
    }

    @Override
    public void onAdClick(String tag, AdType adType) {

    }

    @Override
    public void onAdClose(String tag, AdType adType) {
        if (isFullscreen(adType)) {
            AppState.interstitialShown = false;
        }
    }

    @Override
    public void onAdFail(String tag, AdType adType) {

    }

    private static boolean isFullscreen(AdType adType) {
        return adType == AdType.INTERSTITIAL || adType == AdType.VIDEO || adType == AdType.SPLASH;
    }

}
