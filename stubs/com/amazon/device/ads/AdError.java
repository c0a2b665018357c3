package com.amazon.device.ads;

/** Stand-in for Amazon APS error (no registry serves the SDK). */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
