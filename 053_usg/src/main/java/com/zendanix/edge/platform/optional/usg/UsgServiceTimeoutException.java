/*
 * USGServiceException subtype taking only a message; MSG is a ready text callers may pass.
 */
package com.zendanix.edge.platform.optional.usg;

public class UsgServiceTimeoutException extends USGServiceException {

    public static final String MSG = "Service provider invocation timed out";

    private static final long serialVersionUID = 1L;

    public UsgServiceTimeoutException(String msg) {
        super(msg);
    }

}
