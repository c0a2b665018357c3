package com.google.firebase.remoteconfig;

/** Stand-in for Firebase's FirebaseRemoteConfigValue: a text value and where it came from. */
public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    /**
     * Only "true" is true here; Firebase also accepts 1, yes, on and others.
     */
    public boolean asBoolean() {
        return "true".equalsIgnoreCase(value.trim());
    }

    public double asDouble() {
        return value.isEmpty() ? 0.0 : Double.parseDouble(value.trim());
    }

    public long asLong() {
        return value.isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public int getSource() {
        return source;
    }
}
