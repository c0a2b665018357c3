package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads' AdMob adapter class (no registry serves it as a jar): used as a key. */
public class AdMobAdapter {
}
