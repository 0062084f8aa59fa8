/*
 * Synchronized in-memory map from requestor ID to token; one service writes entries and another
 * checks supplied tokens against them.
 */
package com.zendanix.edge.cf.security.authentication.registry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthenticationRegistry {

	private Map<String, String> authenticationEntries = Collections.synchronizedMap(new HashMap<String, String>());

	
	public void add(String id, String token) {
		// A second add for the same ID replaces its token.
		authenticationEntries.put(id, token);
	}
	
	public String getToken(String id) {
		return authenticationEntries.get(id);
	}
	
	public void remove(String id) {
		authenticationEntries.remove(id);
	}
	
	public void clear() {
		authenticationEntries.clear();
	}
	
	public boolean isTokenValid(String id, String token) {
		String validToken = authenticationEntries.get(id);
		// An unknown ID yields null and so fails, even when token is null.
		if (validToken != null && validToken.equals(token)) {
			return true;
		}
		return false;
	}
	
}
