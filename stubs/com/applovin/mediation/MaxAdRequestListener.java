package com.applovin.mediation;

/** Stand-in for AppLovin MAX's request listener (no registry serves the SDK). */
public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
