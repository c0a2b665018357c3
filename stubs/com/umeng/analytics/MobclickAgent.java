package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Stand-in for Umeng's analytics (MobclickAgent), which no registry serves: takes events. */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
