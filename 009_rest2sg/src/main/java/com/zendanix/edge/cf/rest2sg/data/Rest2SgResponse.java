/*
 * Holds the result of a REST call: its body, HTTP status code and header map, all set once in the
 * constructor with no setters.
 */
package com.zendanix.edge.cf.rest2sg.data;

import com.zendanix.edge.cf.model.IResponse;

import java.util.List;
import java.util.Map;

public class Rest2SgResponse implements IResponse {

	private String responseBody;
	private final int responseCode;
	private final Map<String, List<String>> responseHeaders;

	public Rest2SgResponse(String responseBody, int responseCode, Map<String, List<String>> responseHeaders) {
		this.responseBody = responseBody;
		this.responseCode = responseCode;
		this.responseHeaders = responseHeaders;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public IResponse clone() {
		// The clone reuses the same body string and the same header map reference, so a change
		// made to the map is seen through both objects.
		return new Rest2SgResponse(this.getResponseBody(), this.getResponseCode(), this.getResponseHeaders());
	}
}
