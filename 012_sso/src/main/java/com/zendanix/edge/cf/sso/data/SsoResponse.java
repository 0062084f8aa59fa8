/*
 * Holds the assertion text that SsoService reads from the REST response body; clone builds a new
 * holder around the same string.
 */
package com.zendanix.edge.cf.sso.data;

import com.zendanix.edge.cf.model.IResponse;

public class SsoResponse implements IResponse {

	private String assertion;

	public SsoResponse(String assertion) {
		this.assertion = assertion;
	}

	public String getAssertion() {
		return this.assertion;
	}

	@Override
	public SsoResponse clone() {
		return new SsoResponse(this.assertion);
	}
}
