package callback;

import com.ixtafen.ad.base.AdType;

/**
 * The app's listener of ad events, set with AdPlatform.Builder.setAdListener.
 */
public interface AdListener {
    void onAdLoad(String tag, AdType adType);

    void onAdRevenue(AdType adType, String tag, double revenue, String currencyUnit, String sourceName, Object thirdPart);

    void onAdShow(String tag, AdType adType);

    void onAdClick(String tag, AdType adType);

    void onAdClose(String tag, AdType adType);

    void onAdFail(String tag, AdType adType);

    /** A rewarded video earned its reward. */
    default void onAdRewarded(String tag, AdType adType) {
    }
}
