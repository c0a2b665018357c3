package io.bidmachine.media3.extractor;

/**
 * Stand-in for BidMachine's repackaged media3 Extractor (not served by any registry): a container
 * format reader. No member of it is called here.
 */
public interface Extractor {
}
