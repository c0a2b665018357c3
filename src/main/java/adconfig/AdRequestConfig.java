package adconfig;

import android.os.Bundle;

/**
 * What every AdMob request carries: the request agent and the AdMob network extras.
 */
public class AdRequestConfig {
    private final String requestAgent;
    private final Bundle networkExtras;

    public AdRequestConfig(String requestAgent, Bundle networkExtras) {
        this.requestAgent = requestAgent;
        this.networkExtras = networkExtras;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Bundle getNetworkExtras() {
        return networkExtras;
    }
}
