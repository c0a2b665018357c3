package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's start config (no registry serves the SDK): keeps what is set. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public String defaultTracker;
    public String fbAppId;
    public OnAttributionChangedListener attributionListener;

    /**
     * The context is unused, and appToken and environment go unchecked, whereas Adjust's config
     * validates both.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDefaultTracker(String tracker) {
        this.defaultTracker = tracker;
    }

    public void setFbAppId(String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.attributionListener = listener;
    }
}
