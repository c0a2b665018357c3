package l1;

import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;

import java.util.HashMap;
import java.util.Locale;

import app.media.Analytics;

/**
 * Logs the ads the screens show with the scene the last {@link #logShow(String)} named.
 */
public class AdTracker {

    public static final AdTracker tracker = new AdTracker();

    private static String scene;

    /** Names the scene of the ad about to be shown. */
    public void logShow(String scene) {
        AdTracker.scene = scene;
    }

    /** An ad that was shown (not failed) is logged as "ad_show" with its type and scene. */
    public void onAdResult(AdType type, AdResult result) {
        if (result == AdResult.FAIL) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", type.name().toLowerCase(Locale.ROOT));
        params.put("ad_id", scene);
        Analytics.logEvent("ad_show", params);
    }
}
