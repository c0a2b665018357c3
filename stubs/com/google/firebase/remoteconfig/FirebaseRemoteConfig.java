package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which no registry serves as a plain jar. There is no
 * server, so {@link #remoteValues} (what a server sent, all of it active) is empty; test code may
 * fill it. A fetch and an activate complete at once; a key with no remote value reads as the
 * static default ("", source {@link #VALUE_SOURCE_STATIC}).
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    public static final Map<String, String> remoteValues = new HashMap<>();

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null);
    }

    public Task<Void> fetch() {
        return new Task<>(null);
    }

    /** Answers whether there are remote values to activate. */
    public Task<Boolean> activate() {
        return new Task<>(!remoteValues.isEmpty());
    }

    /** Fetches, then activates. */
    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = remoteValues.get(key);
        return value != null
                ? new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
                : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
