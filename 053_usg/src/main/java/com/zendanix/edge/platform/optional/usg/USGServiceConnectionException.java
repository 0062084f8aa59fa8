/*
 * Subtype of USGServiceException that callers can catch apart from its siblings; its constructors
 * forward a message, a cause, or both.
 */
package com.zendanix.edge.platform.optional.usg;

public class USGServiceConnectionException extends USGServiceException {

    private static final long serialVersionUID = 1L;

    public USGServiceConnectionException(String message) {
        super(message);
    }

    public USGServiceConnectionException(String message, Throwable t) {
        super(message, t);
    }

    public USGServiceConnectionException(Throwable t) {
        super(t);
    }
}
