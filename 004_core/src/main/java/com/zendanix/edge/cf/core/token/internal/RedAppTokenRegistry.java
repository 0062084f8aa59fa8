package com.zendanix.edge.cf.core.token.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * A pair-wise map of red app ids and tokens attached.
 *
 */
public class RedAppTokenRegistry {
	private Map<String, String> registry = new HashMap<>();

	public void registerToken(String redAppId, String token) {
		// A second registration for the same id replaces the first token.
		registry.put(redAppId, token);
	}

	public String getToken(String redAppId) {
		// Returns null when no token is registered for the id.
		return registry.get(redAppId);
	}

}
