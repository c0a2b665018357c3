package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/** Stand-in for BidMachine's fullscreen request params (not served by any registry): carries the request parameters. */
public class UnifiedFullscreenAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedFullscreenAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
