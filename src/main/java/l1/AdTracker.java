package l1;

import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdListener;

import java.util.HashMap;
import java.util.Locale;

import app.media.Analytics;
import vip.VipStateNotifier;

/**
 * Logs the shown ads of the screens with the scene the last {@link #logShow(String)} named, and
 * tells the lists waiting for a video unlock how the video ended.
 */
public class AdTracker implements AdListener {

    public static final AdTracker tracker = new AdTracker();

    private static String scene;

    /** Names the scene of the ad about to be shown. */
    public void logShow(String scene) {
        AdTracker.scene = scene;
    }

    @Override
    public void onAdShown(Ad ad) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ad_type", ad.getType().name().toLowerCase(Locale.ROOT));
        // No scene is named before a video shown for an unlock; the event goes without an ad_id.
        if (scene != null) {
            params.put("ad_id", scene);
        }
        Analytics.logEvent("ad_show", params);
    }

    @Override
    public void onAdClosed(Ad ad) {
        VipStateNotifier.CallbackRegistry.getInstance().notifyVideoEnd(false);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdRewarded(Ad ad) {
        VipStateNotifier.CallbackRegistry.getInstance().notifyVideoEnd(true);
    }
}
