package app.media2;

import android.net.Uri;

import io.bidmachine.media3.extractor.Extractor;
import io.bidmachine.media3.extractor.ExtractorsFactory;
import io.bidmachine.media3.extractor.e_2;
import io.bidmachine.media3.extractor.wav.WavExtractor;

import java.util.Map;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public final Extractor[] createExtractors() {
        // The no-argument form delegates to WavExtractor.a(); the Uri form passes this factory,
        // uri and map to e_2.a.
        return WavExtractor.a();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        return e_2.a(this, uri, map);
    }

}
