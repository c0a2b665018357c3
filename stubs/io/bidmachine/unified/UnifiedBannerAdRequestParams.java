package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

/** Stand-in for BidMachine's banner request params (not served by any registry): carries the request parameters. */
public class UnifiedBannerAdRequestParams {
    private final AdRequestParameters adRequestParameters;

    public UnifiedBannerAdRequestParams(AdRequestParameters adRequestParameters) {
        this.adRequestParameters = adRequestParameters;
    }

    public AdRequestParameters getAdRequestParameters() {
        return adRequestParameters;
    }
}
