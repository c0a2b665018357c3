package com.applovin.mediation;

/** Stand-in for AppLovin MAX's reward (no registry serves the SDK). */
public class MaxReward {
    public String getLabel() {
        return "";
    }

    public int getAmount() {
        return 0;
    }
}
