package com.fineboost.sdk.dataacqu.listener;

/** Stand-in for Fineboost's data SDK start callback. */
public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String reason);
}
