/*
 * Returns the AdRequestParameters held by a native ad's unified request parameters.
 */
package bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedNativeAdRequestParams;

public abstract class NativeRequestUtil {

    public static AdRequestParameters getAdRequestParameters(UnifiedNativeAdRequestParams requestParams) {
        return requestParams.getAdRequestParameters();
    }
}
