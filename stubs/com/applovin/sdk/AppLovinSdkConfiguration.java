package com.applovin.sdk;

/** Stand-in for AppLovin's SDK configuration (no registry serves the SDK): the consent geography. */
public class AppLovinSdkConfiguration {
    private final ConsentFlowUserGeography geography;

    AppLovinSdkConfiguration(ConsentFlowUserGeography geography) {
        this.geography = geography;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return geography;
    }

    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }
}
