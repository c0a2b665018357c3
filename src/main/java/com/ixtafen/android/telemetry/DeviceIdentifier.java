package com.ixtafen.android.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first use and kept in the app's preferences, so it stays the same for
 * this install.
 */
public final class DeviceIdentifier {
    private static DeviceIdentifier instance;

    public final String deviceId;

    private DeviceIdentifier(String deviceId) {
        this.deviceId = deviceId;
    }

    public static synchronized DeviceIdentifier getInstance(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("ixtafen_device", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
            instance = new DeviceIdentifier(id);
        }
        return instance;
    }
}
