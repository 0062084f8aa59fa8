/*
 * Immutable request pairing a red app id with a token; clone returns a new request over the same
 * two strings.
 */
package com.zendanix.edge.cf.security.authentication.data;

import com.zendanix.edge.cf.model.IRequest;

/**
 * Carries the token generated for a red app, to be stored under the red app id by the
 * authentication data service.
 */
public class AuthenticationDataRequest implements IRequest {

	private String id;
	private String token;

	/**
	 * @param id - red app id the token belongs to.
	 * @param token - the token to store.
	 */
	public AuthenticationDataRequest(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	@Override
	public AuthenticationDataRequest clone() {
		// A new object is returned, not this, so the original and the clone are never the same
		// instance.
		return new AuthenticationDataRequest(id, token);
	}
}
