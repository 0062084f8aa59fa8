/*
 * Holds one HTTP exchange with the auth service (request method, status, body, redirect locations
 * and headers), plus an optional MFA outcome and the route taken. Instances come only from
 * Builder. isPasswordExpired reads these fields to detect an expired password, and
 * AuthResultHandler consumes the whole result.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import java.util.List;
import java.util.Map;

public class AuthResult {

	private String requestMethod;
	private int responseCode;
	private String response;
	private List<String> locations;
	private Map<String, List<String>> responseHeaders;
	private MfaResult mfaResult;
	private AuthPath authPath;

	/**
	 * Private, so instances come from Builder.build(); fields the builder never set stay null, or
	 * 0 for responseCode.
	 */
	private AuthResult() {
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponse() {
		return response;
	}

	public List<String> getLocations() {
		return locations;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	public MfaResult getMfaResult() {
		return mfaResult;
	}
	
	public AuthPath getAuthPath() {
		return authPath;
	}

	/**
	 * This setter and setResponseHeaders let the route and headers change after build.
	 */
	public void setAuthPath(AuthPath authPath) {
		this.authPath = authPath;
	}

	/**
	 * There are two detection routes. For GET, a 302 counts if any location contains
	 * "PasswordExpired". For any other method, including a null one, a 200 with no location list
	 * counts if the body contains "SabErr=PasswordExpired". Example: POST, 200, locations null and
	 * a body with the marker gives true; the same body with a 302 gives false.
	 */
	public boolean isPasswordExpired() {
		if ("GET".equals(getRequestMethod())) {
			if (getResponseCode() == 302) {
				if (isPasswordExpiredInHeaders(getLocations())) {
					return true;
				}
			}
		} else {
			if (getResponseCode() == 200 && getLocations() == null) {
				if (getResponse().contains("SabErr=PasswordExpired")) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isPasswordExpiredInHeaders(List<String> locations) {
		// A redirect with no location list is not treated as expired.
		if (locations == null) {
			return false;
		}
		for (String location : locations) {
			if (location.contains("PasswordExpired")) {
				return true;
			}
		}
		return false;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("AuthResult [")
		.append("requestMethod=").append(requestMethod).append(", ")
		.append("responseCode=").append(responseCode).append(", ")
		.append("response=").append(response).append(", ")
		.append("locations=").append(locations).append(", ")
		.append("responseHeaders=").append(responseHeaders).append(", ")
		.append("mfaResult=").append(mfaResult).append(", ")
		.append("authPath=").append(authPath)
		.append("]").toString();
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private String requestMethod;
		private int responseCode;
		private String response;
		private List<String> locations;
		private Map<String, List<String>> responseHeaders;
		private MfaResult mfaResult;
		private AuthPath authPath;

		public Builder requestMethod(String requestMethod) {
			this.requestMethod = requestMethod;
			return this;
		}

		public Builder responseCode(int responseCode) {
			this.responseCode = responseCode;
			return this;
		}

		public Builder response(String response) {
			this.response = response;
			return this;
		}

		public Builder locations(List<String> locations) {
			this.locations = locations;
			return this;
		}

		public Builder responseHeaders(Map<String, List<String>> responseHeaders) {
			this.responseHeaders = responseHeaders;
			return this;
		}

		public Builder mfaResult(MfaResult mfaResult) {
			this.mfaResult = mfaResult;
			return this;
		}
		
		public Builder authPath(AuthPath authPath) {
			this.authPath = authPath;
			return this;
		}

		/**
		 * Copies each builder field by reference into a new result, so results built from one
		 * builder share the same lists and maps.
		 */
		public AuthResult build() {
			AuthResult authResult = new AuthResult();
			authResult.requestMethod = requestMethod;
			authResult.responseCode = responseCode;
			authResult.response = response;
			authResult.locations = locations;
			authResult.responseHeaders = responseHeaders;
			authResult.mfaResult = mfaResult;
			authResult.authPath = authPath;
			return authResult;
		}
	}
}
