package com.fineboost.sdk.cconfig;

/** Stand-in for Fineboost's RemoteConfigSettings (the stand-in never updates, so it keeps nothing). */
public class RemoteConfigSettings {

    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}
