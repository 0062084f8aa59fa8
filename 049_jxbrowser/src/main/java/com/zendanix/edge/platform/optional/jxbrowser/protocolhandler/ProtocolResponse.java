/*
 * Mutable holder that a protocol handler fills and the browser's answer is built from. The body
 * starts as an empty array, headers keep their insertion order, and the status stays null until it
 * is set.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import com.teamdev.jxbrowser.net.HttpStatus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Status, headers and body answering one intercepted request. The body is empty until set, so an
 * error answer that sets none can still be written.
 */
public class ProtocolResponse {

    private byte[] data = new byte[0];
    private final Map<String, String> headers = new LinkedHashMap<>();
    private HttpStatus status;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Headers keep the order they were set in; setting a name again replaces its value.
     */
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, not a copy, so changes made through it change this response.
        return headers;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public void setStatus(HttpStatus status) {
        this.status = status;
    }
}
