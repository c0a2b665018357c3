package com.amazon.device.ads;

/** Stand-in for Amazon APS slot size (no registry serves the SDK). */
public class DTBAdSize {
    public final int width, height;
    public final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.width = width;
        this.height = height;
        this.slotUuid = slotUuid;
    }

    /** A video slot size. */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUuid) {
            super(width, height, slotUuid);
        }
    }
}
