/*
 * Mutable holder of one URL, which stays null until setUrl is called.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

/**
 * The URL of one intercepted request, as handed to a BrowserProtocolHandler.
 */
public class ProtocolRequest {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
