package com.fineboost.sdk.dataacqu;

import android.content.Context;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Fineboost's data SDK (YFDataAgent), which no registry serves: takes user
 * properties and keeps the latest value of each; takes events and keeps their names; starts at once.
 */
public final class YFDataAgent {
    /** Touched by callers to load the class before use. */
    public static int a;

    public static final Map<String, Object> userProperties = new HashMap<>();

    public static final List<String> events = new ArrayList<>();

    private static YFDataAgent instance;

    private static boolean logSwitch;

    public static synchronized void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
    }

    /** Sets each property only where it has no value yet. */
    public static synchronized void trackUserSetOnce(Map<String, Object> properties) {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            userProperties.putIfAbsent(e.getKey(), e.getValue());
        }
    }

    public static synchronized void init(Context context, AcquInitCallBack callBack) {
        instance = new YFDataAgent();
        callBack.onInitSuccess();
    }

    /** The started agent, null before {@link #init}. */
    public static synchronized YFDataAgent sharedInstance(String appId) {
        return instance;
    }

    public static synchronized void trackEvents(String name, Map<String, Object> params) {
        events.add(name);
    }

    public static void setLogSwitch(boolean enabled) {
        logSwitch = enabled;
    }

    public String getVersion() {
        return "stand-in";
    }
}
