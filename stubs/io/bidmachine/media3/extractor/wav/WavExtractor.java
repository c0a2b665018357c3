package io.bidmachine.media3.extractor.wav;

import io.bidmachine.media3.extractor.Extractor;

/**
 * Stand-in for BidMachine's repackaged media3 WavExtractor (not served by any registry): the WAV
 * extractor; only made, never run here.
 */
public final class WavExtractor implements Extractor {
}
