package com.applovin.mediation;

/** Stand-in for AppLovin MAX's rewarded listener (no registry serves the SDK). */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
