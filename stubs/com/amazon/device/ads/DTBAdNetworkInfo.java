package com.amazon.device.ads;

/** Stand-in for Amazon APS network info (no registry serves the SDK). */
public class DTBAdNetworkInfo {
    public final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
