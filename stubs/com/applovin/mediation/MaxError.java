package com.applovin.mediation;

/** Stand-in for AppLovin MAX's error (no registry serves the SDK). */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
