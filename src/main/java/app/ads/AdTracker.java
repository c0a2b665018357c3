package app.ads;

import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;

import java.util.HashMap;
import java.util.Locale;

import app.media.Analytics;
import vip.VipStateNotifier;

/**
 * Logs the ads the screens show with the scene {@link #logShow(String)} named just before, and tells
 * the lists waiting for a video unlock how the video ended.
 */
public class AdTracker {

    public static final AdTracker tracker = new AdTracker();

    private static String scene;

    /** Names the scene of the ad about to be shown. */
    public void logShow(String scene) {
        AdTracker.scene = scene;
    }

    /**
     * A video's end goes to the lists waiting for an unlock; an ad that was shown (not failed) is
     * logged as "ad_show" with its type and scene.
     */
    public void onAdResult(AdType type, AdResult result) {
        if (type == AdType.VIDEO) {
            VipStateNotifier.CallbackRegistry.getInstance().notifyVideoEnd(result == AdResult.REWARD);
        }
        // The scene belongs to this one show, so it is used once, even when the show failed.
        String adId = scene;
        scene = null;
        if (result == AdResult.FAIL) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", type.name().toLowerCase(Locale.ROOT));
        // No scene is named before a video shown for an unlock; the event goes without an ad_id.
        if (adId != null) {
            params.put("ad_id", adId);
        }
        Analytics.logEvent("ad_show", params);
    }
}
