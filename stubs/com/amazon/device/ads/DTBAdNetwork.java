package com.amazon.device.ads;

/** Stand-in for Amazon APS mediation networks (no registry serves the SDK). */
public enum DTBAdNetwork { MAX, ADMOB, OTHER }
