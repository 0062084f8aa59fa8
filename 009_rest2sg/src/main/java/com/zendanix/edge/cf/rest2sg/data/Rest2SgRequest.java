/*
 * Carries the parameters of a REST call (url, HTTP method, auth token type, payload, content type
 * and headers) on top of a lock/unlock request, with plain setters and chaining with-setters that
 * return this. Its action is the url, and it picks an authorization action code by treating each
 * code in a list as a url pattern.
 */
package com.zendanix.edge.cf.rest2sg.data;

import com.zendanix.edge.cf.host.data.LockUnlockRequest;
import com.zendanix.edge.cf.model.IAuthorizationActionCode;

import java.util.List;

public class Rest2SgRequest extends LockUnlockRequest implements IAuthorizationActionCode {

	private String url;
	private HTTPMethod httpMethod;
	private AuthTokenType authTokenType;
	private String payload;
	private String contentType;
	private String headers;

	public enum HTTPMethod {
		DELETE, GET, POST, PUT, HEAD, CONNECT, OPTIONS, TRACE, PATCH
	};

	public enum AuthTokenType {
		SESSION, SESSIONLESS
	};

	public Rest2SgRequest() {
	}

	public Rest2SgRequest(long lockId) {
		super(lockId);
	}

	@Override
	public String getAction() {
		return this.getUrl();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Rest2SgRequest withUrl(String url) {
		this.url = url;
		return this;
	}

	public HTTPMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HTTPMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public Rest2SgRequest withHttpMethod(HTTPMethod httpMethod) {
		this.httpMethod = httpMethod;
		return this;
	}

	public AuthTokenType getAuthTokenType() {
		return authTokenType;
	}

	public void setAuthTokenType(AuthTokenType authTokenType) {
		this.authTokenType = authTokenType;
	}

	public Rest2SgRequest withAuthTokenType(AuthTokenType authTokenType) {
		this.authTokenType = authTokenType;
		return this;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Rest2SgRequest withPayload(String payload) {
		this.payload = payload;
		return this;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Rest2SgRequest withContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public Rest2SgRequest withHeaders(String headers) {
		this.headers = headers;
		return this;
	}

	@Override
	public String getActionCodeFromList(List<String> actionCodes) {
		// Returns any code whose pattern matches the url; if none matches or the list is empty, it
		// falls back to getAction(), which is the url itself. The url must be set, since the match
		// calls url.matches on it.
		return actionCodes.stream().filter(this::actionMatchesUrl).findAny().orElse(this.getAction());
	}

	// Treats "{...}" segments of the action as wildcards and matches it as a prefix of the url
	private boolean actionMatchesUrl(String action) {
		return this.url.matches(action.replaceAll("%20", " ")
				.replaceAll("\\{[^\\/]*\\}", ".*")
				.concat(".*"));
	}

	@Override
	public Rest2SgRequest clone() {
		// Copies the lock id and every field into a new instance through the chaining setters.
		return new Rest2SgRequest(getLockId())
				.withHeaders(getHeaders())
				.withUrl(getUrl())
				.withHttpMethod(getHttpMethod())
				.withAuthTokenType(getAuthTokenType())
				.withPayload(getPayload())
				.withContentType(getContentType());
	}
}
