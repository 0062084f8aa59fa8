/*
 * Pairs response data with a numeric code for the IResponse contract. clone builds a new instance
 * with the same data reference and code.
 */
package com.zendanix.edge.platform.optional.browsers.model;

import com.zendanix.edge.cf.model.IResponse;

public class ExternalServiceResponse implements IResponse {

    private String data;
    private int code;

    /**
     * The code defaults to 0.
     */
    @Deprecated
    public ExternalServiceResponse(String data) {
        this.data = data;
        this.code = 0;
    }

    public ExternalServiceResponse(final String data, final int code) {
        this.data = data;
        this.code = code;
    }

    @Override
    public ExternalServiceResponse clone() {
        return new ExternalServiceResponse(this.data, this.code);
    }

}
