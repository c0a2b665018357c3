package com.amazon.device.ads;

/** Stand-in for Amazon APS bid response (no registry serves the SDK). */
public class DTBAdResponse {
}
