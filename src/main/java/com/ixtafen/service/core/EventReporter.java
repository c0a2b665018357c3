package com.ixtafen.service.core;

import com.ixtafen.event.EwEventSDK;

import java.util.Map;

import config.AppConfig;

/**
 * Sends the in-house SDKs' events through the events SDK.
 */
public abstract class EventReporter {
    public static void report(String event, Map<String, Object> params) {
        if (AppConfig.getContext() == null) return;
        EwEventSDK.logEvent(AppConfig.getContext(), event, params);
    }
}
