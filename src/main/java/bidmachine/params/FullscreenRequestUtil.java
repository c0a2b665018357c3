/*
 * Returns the AdRequestParameters held by a fullscreen ad's unified request parameters.
 */
package bidmachine.params;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public abstract class FullscreenRequestUtil {

    public static AdRequestParameters getAdRequestParameters(UnifiedFullscreenAdRequestParams requestParams) {
        return requestParams.getAdRequestParameters();
    }
}
