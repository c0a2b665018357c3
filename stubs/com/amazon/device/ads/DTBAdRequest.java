package com.amazon.device.ads;

/**
 * Stand-in for Amazon APS bid request (no registry serves the SDK): there is no bidder here, so
 * every request ends in a no-bid failure.
 */
public class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError("no bid"));
    }
}
