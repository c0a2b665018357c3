package app.ads;

import com.ixtafen.sdkx.AdListener;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;

/**
 * The screens' one ad manager: every call goes to the ads component of the sdkX core.
 */
public final class AdManager {

    private AdManager() {
    }

    /** The component keeps one delegate, so the last listener added is the one called. */
    public static void addListener(AdListener listener) {
        SdkxKt.getAds().setAdListener(listener);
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
        SdkxKt.getAds().showAd(type, null);
    }

    /** Shows the ad the caller has just found ready and logged. */
    public static void markShown(AdType type) {
        showAd(type);
    }
}
