package com.fineboost.sdk.cconfig.listener;

/** Stand-in for Fineboost's online-config status listener. */
public interface ConfigStatusChangedListener {
    void onNewConfigFetched();

    void onConfigActivated();
}
