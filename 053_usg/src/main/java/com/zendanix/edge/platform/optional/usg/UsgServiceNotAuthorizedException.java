/*
 * USGServiceException subtype taking only a message; MSG is a ready text callers may pass.
 */
package com.zendanix.edge.platform.optional.usg;

public class UsgServiceNotAuthorizedException extends USGServiceException {

    public static final String MSG = "Authorization failed";

    private static final long serialVersionUID = 1L;

    public UsgServiceNotAuthorizedException(String msg) {
        super(msg);
    }

}
