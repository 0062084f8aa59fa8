/*
 * Contract that turns an AuthContext into an AuthResult or throws AuthException.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

public interface ProfileAuthenticator<T> {

	AuthResult authenticate(AuthContext<T> authData) throws AuthException;

}
