/*
 * Exception for a failed call to the remote preference storage that keeps the failed call's status
 * code next to the message and cause.
 */
package com.zendanix.edge.platform.core.preference.client.exception;

/**
 * Thrown when a call to the remote preference storage fails; carries the status code of the failed
 * call.
 */
public class PreferenceClientServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Set once by the constructor and returned unchanged by getCode.
     */
    private final int code;

    public PreferenceClientServiceException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
