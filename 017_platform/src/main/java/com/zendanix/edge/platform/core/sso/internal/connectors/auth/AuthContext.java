/*
 * Pairs an authentication payload of any type with a map of named string parameters, and gives the
 * pair value equality over both parts so that equal contexts hash alike.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class AuthContext<T> {

	private T authObject;
	private Map<String, String> authParams;

	/**
	 * Uses an empty immutable map, so every parameter lookup on such a context returns an empty
	 * Optional.
	 */
	public AuthContext(T authObject) {
		this(authObject, Collections.<String, String> emptyMap());
	}

	public AuthContext(T authObject, Map<String, String> authParams) {
		this.authObject = authObject;
		// The map is stored by reference, so later changes by the caller show through
		// getAuthParam.
		this.authParams = authParams;
	}

	public T getAuthObject() {
		return authObject;
	}
	
	public Optional<String> getAuthParam(String name) {
		// An absent key and a key mapped to null both yield an empty Optional.
		return Optional.ofNullable(authParams.get(name));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the two parts with the usual factor of 31; a null part counts as 0, matching
		// the null handling in equals.
		result = prime * result + ((authObject == null) ? 0 : authObject.hashCode());
		result = prime * result + ((authParams == null) ? 0 : authParams.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AuthContext other = (AuthContext) obj;
		if (authObject == null) {
			if (other.authObject != null)
				return false;
		} else if (!authObject.equals(other.authObject))
			return false;
		if (authParams == null) {
			if (other.authParams != null)
				return false;
		} else if (!authParams.equals(other.authParams))
			return false;
		return true;
	}
	
}
