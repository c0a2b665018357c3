package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

/**
 * Stand-in for Umeng's online config (UMRemoteConfig), which no registry serves: there is no
 * server, so no new config is ever fetched and every key reads as null.
 */
public class UMRemoteConfig {
    private static final UMRemoteConfig instance = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
    }

    public String getConfigValue(String key) {
        return null;
    }
}
