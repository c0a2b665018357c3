package com.amazon.device.ads;

/** Stand-in for Amazon APS MRAID policies (no registry serves the SDK). */
public enum MRAIDPolicy { AUTO_DETECT, DFP, MOPUB, CUSTOM, NONE }
