package com.fineboost.sdk.dataacqu;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fineboost's data SDK (YFDataAgent), which no registry serves: takes user
 * properties and keeps the latest value of each.
 */
public final class YFDataAgent {
    /** Touched by callers to load the class before use. */
    public static int a;

    private static final Map<String, Object> userProperties = new HashMap<>();

    public static synchronized void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
    }
}
