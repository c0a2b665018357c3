package com.umeng.cconfig;

/** Stand-in for Umeng's RemoteConfigSettings (the stand-in never updates, so it keeps nothing). */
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
