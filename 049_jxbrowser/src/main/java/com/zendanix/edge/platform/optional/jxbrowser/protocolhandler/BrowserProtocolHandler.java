/*
 * Contract for producing a response from a request URL.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

public interface BrowserProtocolHandler {
    ProtocolResponse onRequest(ProtocolRequest request);
}
