package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK (no registry serves it): one instance; initialisation completes on
 * the main looper, in the debug consent geography when one is set, else OTHER.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings;
    private String mediationProvider;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        instance = new AppLovinSdk(settings);
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        AppLovinSdkConfiguration.ConsentFlowUserGeography geography =
                settings.getTermsAndPrivacyPolicyFlowSettings().getDebugUserGeography();
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(
                geography != null ? geography : AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER);
        // Completes with no network work, unlike AppLovin's SDK, which contacts its servers first.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    /**
     * Empty in this stub; AppLovin's SDK opens its mediation debugger here.
     */
    public void showMediationDebugger() {
    }

    /** Called once the SDK is initialised. */
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
