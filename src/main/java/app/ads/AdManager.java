package app.ads;

import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;

import kotlin.Unit;

/**
 * The screens' one ad manager: every call goes to the ads component of the sdkX core; the ad
 * platform stays that component's listener, and the tracker hears how each shown ad ended.
 */
public final class AdManager {

    /** Like the component's listener, one tracker is kept: the last one added. */
    private static AdTracker tracker;

    private AdManager() {
    }

    public static void addListener(AdTracker listener) {
        tracker = listener;
    }

    public static boolean hasAd(AdType type) {
        return SdkxKt.getAds().hasAd(type);
    }

    public static boolean isAdReady(AdType type) {
        return hasAd(type);
    }

    public static boolean canShow(AdType type) {
        return hasAd(type);
    }

    public static void showAd(AdType type) {
        AdTracker listener = tracker;
        SdkxKt.getAds().showAd(type, result -> {
            if (listener != null) {
                listener.onAdResult(type, result);
            }
            return Unit.INSTANCE;
        });
    }

    /** Shows the ad the caller has just found ready and logged. */
    public static void markShown(AdType type) {
        showAd(type);
    }
}
