/*
 * Bridges JxBrowser URL interception to a BrowserProtocolHandler. It copies the request URL in,
 * then builds a JxBrowser job from the returned status, headers and data. The job is written and
 * completed before it is returned.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

public class ProtocolHandlerWrapper implements ProtocolHandler {

    private BrowserProtocolHandler handler;

    public ProtocolHandlerWrapper(BrowserProtocolHandler handler) {
        this.handler = handler;
    }

    @Override
    public UrlRequestJob onRequest(InterceptUrlRequestCallback.Params params) {
        // Only the URL is passed to the handler, while method, headers and body of the intercepted
        // request are not.
        ProtocolRequest protocolRq = new ProtocolRequest();
        protocolRq.setUrl(params.urlRequest().url());
        ProtocolResponse protocolRs = this.handler.onRequest(protocolRq);
        UrlRequestJob.Options.Builder optionsBuilder = UrlRequestJob.Options.newBuilder(protocolRs.getStatus());
        protocolRs.getHeaders().forEach((k, v) -> optionsBuilder.addHttpHeader(HttpHeader.of(k, v)));
        UrlRequestJob urlRequestJob = params.newUrlRequestJob(optionsBuilder.build());
        // The data has to be written before complete(), which ends the response body.
        urlRequestJob.write(protocolRs.getData());
        urlRequestJob.complete();
        return urlRequestJob;
    }

}
