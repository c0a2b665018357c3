package app.media;

import android.content.Context;

import com.ixtafen.event.EwEventSDK;
import com.ixtafen.pool.StatePool;

import java.util.Map;

/**
 * The app's events, forwarded to the events SDK with the context set up by {@link #setUp()}.
 */
public abstract class Analytics {
    /** The screen and the list tab the user is on. */
    public static String screenName;
    public static String tabName;
    /** The context events are logged with; null until {@link #setUp()}. */
    public static Context tracker;

    /** Takes the application context from the state pool. */
    public static void setUp() {
        tracker = StatePool.getContext();
    }

    public static void logEvent(String event, Map<String, ?> params) {
        if (tracker != null) {
            EwEventSDK.logEvent(tracker, event, (Map<String, Object>) params);
        }
    }

    public static void trackEvent(String event, Map<String, ?> params) {
        logEvent(event, params);
    }
}
