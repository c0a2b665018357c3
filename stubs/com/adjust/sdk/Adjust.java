package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Adjust SDK (v5), which no registry serves: takes events, ad revenue and
 * third-party-sharing records and keeps them in lists; the adid is made once it starts.
 */
public final class Adjust {
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    private static String adid;

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig config) {
        adid = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
    }

    /** Gives the adid (null before {@link #initSdk}). */
    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
