package com.amazon.device.ads;

/** Stand-in for Amazon APS bid callback (no registry serves the SDK). */
public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
