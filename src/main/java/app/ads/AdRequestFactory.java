/*
 * Builds AdMob ad requests from an AdRequestConfig. Each request starts from newBuilder, which
 * sets the config's request agent and attaches its network extras bundle to AdMobAdapter;
 * buildRequestWithAdString also sets an ad string before building.
 */
package app.ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import adconfig.AdRequestConfig;

public class AdRequestFactory {
    private AdRequestConfig config;

    public AdRequestFactory(AdRequestConfig config) {
        this.config = config;
    }

    public AdRequest buildRequest() {
        return newBuilder().build();
    }

    public AdRequest buildRequestWithAdString(String adString) {
        return newBuilder()
                .setAdString(adString)
                .build();
    }

    /**
     * Public so callers can add more settings before building, keeping the agent and extras every
     * request here carries.
     */
    public AdRequest.Builder newBuilder() {
        return new AdRequest.Builder()
                .setRequestAgent(config.getRequestAgent())
                .addNetworkExtrasBundle(AdMobAdapter.class, config.getNetworkExtras());

    }
}
