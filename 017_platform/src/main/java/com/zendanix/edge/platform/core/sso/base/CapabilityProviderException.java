/*
 * Checked exception for failures of the capability checks in IAgentProfileService, carrying a
 * message, a cause, or both.
 */
package com.zendanix.edge.platform.core.sso.base;

public class CapabilityProviderException extends Exception {

	private static final long serialVersionUID = 4472704892711201356L;

	public CapabilityProviderException(String message) {
		super(message);
	}

	public CapabilityProviderException(Throwable cause) {
		super(cause);
	}

	public CapabilityProviderException(String message, Throwable cause) {
		super(message, cause);
	}

}
