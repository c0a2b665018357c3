package io.bidmachine.media3.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for BidMachine's repackaged media3 ExtractorsFactory (not served by any registry): makes
 * the extractors to try on a stream; the Uri form gives the no-argument form's extractors.
 */
public interface ExtractorsFactory {

    Extractor[] createExtractors();

    default Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return createExtractors();
    }

}
