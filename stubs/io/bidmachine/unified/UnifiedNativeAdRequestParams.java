package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/** Stand-in for BidMachine's native request params (not served by any registry): carries the request parameters. */
public class UnifiedNativeAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedNativeAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
