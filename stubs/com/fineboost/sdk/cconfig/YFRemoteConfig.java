package com.fineboost.sdk.cconfig;

import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;

/**
 * Stand-in for Fineboost's online config (YFRemoteConfig), which no registry serves: there is no
 * server, so no new config is ever fetched and every key reads as null.
 */
public class YFRemoteConfig {
    private static final YFRemoteConfig instance = new YFRemoteConfig();

    public static YFRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    public void setOnNewConfigfecthed(ConfigStatusChangedListener listener) {
    }

    public String getConfigValue(String key) {
        return null;
    }
}
