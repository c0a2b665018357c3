package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for Firebase Analytics: takes events, default parameters and user properties. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Empty here, as are the next two setters; Firebase records these and uploads them.
     */
    public void logEvent(String name, Bundle params) {
    }

    public void setDefaultEventParameters(Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }

    /** Event names. */
    public static class Event {
        public static final String AD_IMPRESSION = "ad_impression";
    }

    /** Parameter names. */
    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }
}
