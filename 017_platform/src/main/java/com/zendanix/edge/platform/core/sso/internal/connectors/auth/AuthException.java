/*
 * Checked exception that only wraps a cause; its message is the cause's toString, so the details
 * sit in getCause.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

/**
 * Failure of a {@link ProfileAuthenticator}. The cause carries the underlying error, e.g. a
 * RestException whose status code the connector inspects.
 */
public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(Throwable cause) {
		super(cause);
	}
}
