/*
 * Sends the SWS and rest2Sg calls of SrwApi as extended request objects that carry a web module
 * name, using the parent class's own send logic. Each public override logs its arguments at finest
 * level and builds a request, with or without a lock id and, for rest2Sg, with optional headers.
 * It then passes the request to a private helper, which stamps the web module fixed at
 * construction onto it and delegates to the parent.
 */
package com.zendanix.edge.platform.optional.browsers.internal;

import com.zendanix.edge.cf.rest2sg.internal.data.Rest2SgRequestExt;
import com.zendanix.edge.cf.sws.internal.data.SWSRequestExt;
import com.zendanix.edge.platform.optional.browsers.SrwApi;

import org.osgi.framework.Bundle;

public class SrwApiExt extends SrwApi {

    /**
     * Set by the constructor and copied onto every outgoing request by the two private helpers.
     */
    private String webModule;

    public SrwApiExt(Bundle bundle, String webModule) {
        super(bundle);
        this.webModule = webModule;
    }

    @Override
    public String sws(String xml, String action) {
        LOGGER.finest("Calling sws(" + xml + ", " + action + ")");

        // This request has no lock id, unlike swsWithLock, which builds the same request type with
        // one.
        SWSRequestExt swsRequest = new SWSRequestExt();
        return fillAndSendSWSRequest(swsRequest, xml, action);

    }

    @Override
    public String swsWithLock(String xml, String action, Number lockId) {
        LOGGER.finest("Calling swsWithLock(" + xml + ", " + action + ", " + lockId + ")");

        // longValue() drops any fraction, so a lock id of 5.9 becomes 5, and a null lockId throws
        // before any request is made.
        SWSRequestExt swsRequest = new SWSRequestExt(lockId.longValue());
        return fillAndSendSWSRequest(swsRequest, xml, action);
    }

    private String fillAndSendSWSRequest(SWSRequestExt swsRequest, String xml, String action) {
        swsRequest.setWebModule(webModule);
        // The super qualifier reaches the parent's method rather than this helper of the same
        // name.
        return super.fillAndSendSWSRequest(swsRequest, xml, action);
    }

    @Override
    public String rest2Sg(String url, String httpMethod, String authTokenType, String payload, String contentType) {
        LOGGER.finest(
                String.format("Calling rest2Sg(%s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType));
        Rest2SgRequestExt request = new Rest2SgRequestExt();
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    @Override
    public String rest2SgWithLock(String url, String httpMethod, String authTokenType, String payload, String contentType, Number lockId) {
        LOGGER.finest(
                String.format("Calling rest2SgWithLock(%s, %s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType, lockId));
        Rest2SgRequestExt request = new Rest2SgRequestExt(lockId.longValue());
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    @Override
    public String rest2SgWithHeaders(String url, String httpMethod, String authTokenType, String payload, String contentType,
            String headers) {
        LOGGER.finest(String.format("Calling rest2Sg(%s, %s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType, headers));
        // Headers are attached first, and the web module is added later in send2SgRequest.
        Rest2SgRequestExt request = new Rest2SgRequestExt().withHeaders(headers);
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    @Override
    public String rest2SgWithHeadersAndLock(String url, String httpMethod, String authTokenType, String payload, String contentType,
            String headers, Number lockId) {
        LOGGER.finest(String.format("Calling rest2SgWithLock(%s, %s, %s, %s, %s, %s, %s)", url, httpMethod, authTokenType, payload, contentType,
                headers, lockId));
        // Uses the same lock id conversion as swsWithLock, followed by the headers.
        Rest2SgRequestExt request = new Rest2SgRequestExt(lockId.longValue()).withHeaders(headers);
        return send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }

    private String send2SgRequest(String url, String httpMethod, String authTokenType, String payload, String contentType,
            Rest2SgRequestExt request) {
        request.setWebModule(webModule);
        // As in the SWS helper, super is needed so the call goes to the parent and not back into
        // this method.
        return super.send2SgRequest(url, httpMethod, authTokenType, payload, contentType, request);
    }
}
