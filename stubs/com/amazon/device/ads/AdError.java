package com.amazon.device.ads;

/** Stand-in for Amazon APS error (no registry serves the SDK). */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** No error codes in the stand-in. */
    public int getCode() {
        return 0;
    }

    public String getMessage() {
        return message;
    }
}
