package com.ixtafen.event.exception;

/**
 * Unchecked exception of the events SDK, e.g. for a platform whose library is not integrated.
 */
public final class EwAnalyticsException extends RuntimeException {
    public EwAnalyticsException(String message) {
        super(message);
    }
}
