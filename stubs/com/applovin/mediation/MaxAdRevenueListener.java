package com.applovin.mediation;

/** Stand-in for AppLovin MAX's revenue listener (no registry serves the SDK). */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
