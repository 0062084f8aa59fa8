/*
 * Mutable result holder for sendRq: the response payload Document plus the request and response
 * envelopes as strings, all null until set.
 */
package com.zendanix.edge.platform.optional.usg;

import org.w3c.dom.Document;

/**
 * This is a response object provided by a new version of service method:
 * {@link com.zendanix.edge.platform.optional.usg.IUsgService#sendRq(UsgServiceRequest)}.
 * 
 */
public class UsgServiceResponse {

    private Document rsPayload;

    private String rqEnvelope;

    private String rsEnvelope;

    public Document getRsPayload() {
        return rsPayload;
    }

    public void setRsPayload(Document rsPayload) {
        this.rsPayload = rsPayload;
    }

    /**
     * Same effect as setRsPayload but returns this, so creation and payload assignment fit in one
     * expression.
     */
    public UsgServiceResponse withRsPayload(Document rsPayload) {
        this.rsPayload = rsPayload;
        return this;
    }

    public String getRqEnvelope() {
        return rqEnvelope;
    }

    public void setRqEnvelope(String rqEnvelope) {
        this.rqEnvelope = rqEnvelope;
    }

    public String getRsEnvelope() {
        return rsEnvelope;
    }

    public void setRsEnvelope(String rsEnvelope) {
        this.rsEnvelope = rsEnvelope;
    }

}
