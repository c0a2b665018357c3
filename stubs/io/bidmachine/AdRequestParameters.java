package io.bidmachine;

/** Stand-in for BidMachine's ad request parameters (not served by any registry): an opaque value. */
public class AdRequestParameters {
}
