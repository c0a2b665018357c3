package com.umeng.cconfig.listener;

/** Stand-in for Umeng's online-config status listener. */
public interface OnConfigStatusChangedListener {
    void onNewConfigFetched();

    void onConfigActivated();
}
