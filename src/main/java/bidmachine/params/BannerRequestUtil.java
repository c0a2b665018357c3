/*
 * Returns the AdRequestParameters held by a banner ad's unified request parameters.
 */
package bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public abstract class BannerRequestUtil {

    public static AdRequestParameters getAdRequestParameters(UnifiedBannerAdRequestParams requestParams) {
        return requestParams.getAdRequestParameters();
    }
}
