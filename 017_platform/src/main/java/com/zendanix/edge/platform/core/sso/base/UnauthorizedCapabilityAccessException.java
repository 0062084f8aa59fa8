/*
 * Thrown by the per-user capability check; as a subclass, it is caught by any
 * CapabilityProviderException handler.
 */
package com.zendanix.edge.platform.core.sso.base;

public class UnauthorizedCapabilityAccessException extends CapabilityProviderException {

	private static final long serialVersionUID = 1296048656624550506L;

	public UnauthorizedCapabilityAccessException(String message) {
		super(message);
	}

}
