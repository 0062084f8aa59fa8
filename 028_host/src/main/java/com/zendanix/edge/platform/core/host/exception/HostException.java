/*
 * Checked exception for host failures whose message comes from a HostErrorType, so callers can
 * branch on getErrorType instead of parsing text.
 */
package com.zendanix.edge.platform.core.host.exception;

public class HostException extends Exception {
    
	private static final long serialVersionUID = 1L;
	private HostErrorType errorType;

    public HostException(HostErrorType errorType) {
        super(errorType.getValue());
        this.errorType = errorType;
    }

    public HostException(HostErrorType errorType, Throwable throwable) {
        super(errorType.getValue(), throwable);
        this.errorType = errorType;
    }
    
    /**
     * A free-text error is always tagged FLOW_ERROR, so this path never leaves errorType unset.
     */
    public HostException(String error) {
        super(error);
        this.errorType = HostErrorType.FLOW_ERROR;
    }

    public HostErrorType getErrorType() {
        return errorType;
    }
}
