/*
 * Extends the REST request with a web module name, which the flow reports in its instrumentation
 * event. Each chaining setter is overridden to return this subtype, so a chain such as new
 * Rest2SgRequestExt().withUrl(u).withWebModule(m) compiles without a cast.
 */
package com.zendanix.edge.cf.rest2sg.internal.data;

import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;

public class Rest2SgRequestExt extends Rest2SgRequest {

    private String webModule;

    public Rest2SgRequestExt() {
    }

    public Rest2SgRequestExt(long lockId) {
        super(lockId);
    }

    public void setWebModule(String webModule) {
        this.webModule = webModule;
    }

    public String getWebModule() {
        return webModule;
    }

    public Rest2SgRequestExt withWebModule(String webModule) {
        this.setWebModule(webModule);
        return this;
    }

    @Override
    public Rest2SgRequestExt withUrl(String url) {
    	super.setUrl(url);
    	return this;
    }

	@Override
	public Rest2SgRequestExt withHttpMethod(HTTPMethod httpMethod) {
		super.setHttpMethod(httpMethod);
		return this;
	}

	@Override
	public Rest2SgRequestExt withAuthTokenType(AuthTokenType authTokenType) {
		super.setAuthTokenType(authTokenType);
		return this;
	}

	@Override
	public Rest2SgRequestExt withPayload(String payload) {
		super.setPayload(payload);
		return this;
	}

	@Override
	public Rest2SgRequestExt withContentType(String contentType) {
		super.setContentType(contentType);
		return this;
	}

	@Override
	public Rest2SgRequestExt withHeaders(String headers) {
		super.setHeaders(headers);
		return this;
	}

    @Override
	public Rest2SgRequest clone() {
		// Builds a new extended instance so that the copy keeps its web module. The parent clone
		// would instead return a plain request that has no web module field.
		return new Rest2SgRequestExt(getLockId())
				.withHeaders(getHeaders())
				.withUrl(getUrl())
				.withHttpMethod(getHttpMethod())
				.withAuthTokenType(getAuthTokenType())
				.withPayload(getPayload())
				.withContentType(getContentType())
				.withWebModule(webModule);
	}
}
