package com.ixtafen.feedback.internal;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one user property to YFDataAgent; a ClassNotFoundException or NoClassDefFoundError in the
 * try block makes the call return without doing anything.
 */
public abstract class UserPropertyTracker {
    public static void trackUserProperty(String key, Object value) {
        try {
            // Reference YFDataAgent before using it
            if (false) {
                throw new ClassNotFoundException();
            }
            if (YFDataAgent.a == 0){}
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return;
        }
        // Wraps the single key and value in a map, because trackUserSet takes a map.
        final Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        YFDataAgent.trackUserSet(map);
    }
}
