/*
 * Checked base exception for USG calls; the connection, timeout and authorization exceptions
 * extend it, so one catch handles them all.
 */
package com.zendanix.edge.platform.optional.usg;

/**
 * General USG service exception
 */
public class USGServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public USGServiceException(String message) {
        super(message);
    }

    public USGServiceException(String message, Throwable e) {
        super(message,e);
    }

    public USGServiceException(Throwable t) {
        super(t);
    }
}
