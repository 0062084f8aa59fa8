/*
 * Carries the service provider id that SsoService requires, plus optional extra form parameters to
 * send with the SSO call.
 */
package com.zendanix.edge.cf.sso.data;

import com.zendanix.edge.cf.model.IRequest;

import java.util.HashMap;
import java.util.Map;

public class SsoRequest implements IRequest {

	private String serviceProviderId;
	private Map<String, String> applicationParameters;

	/**
	 * Starts with an empty, modifiable HashMap, so callers can add parameters through
	 * getApplicationParameters.
	 */
	public SsoRequest(String serviceProviderId) {
		this(serviceProviderId, new HashMap<String, String>());
	}

	public SsoRequest(String serviceProviderId, Map<String, String> applicationParameters) {
		this.serviceProviderId = serviceProviderId;
		this.applicationParameters = applicationParameters;
	}

	public String getServiceProviderId() {
		return this.serviceProviderId;
	}

	/**
	 * Returns the live map, not a copy, so changes made to it reach this request.
	 */
	public Map<String, String> getApplicationParameters() {
		return this.applicationParameters;
	}

	/**
	 * Copies the entries into a new HashMap, so later changes to the clone's map leave this
	 * request untouched.
	 */
	@Override
	public SsoRequest clone() {
		Map<String, String> appParams = new HashMap<String, String>();
		appParams.putAll(applicationParameters);
		return new SsoRequest(serviceProviderId, appParams);
	}
}
