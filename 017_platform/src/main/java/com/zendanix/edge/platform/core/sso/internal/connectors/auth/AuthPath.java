/*
 * Names the authentication routes a result may record, each carrying a fixed method-name string
 * returned by getAuthMethodName.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

public enum AuthPath {

	PATH_MFA("MFA"),
	PATH_2SG("2SG"),
	PATH_SRW_AUTH("SRW_AUTH"),
	PATH_COOKIE("COOKIE"),
	PATH_EXTENDED_COOKIE("EXTENDED_COOKIE");
	
	private final String authMethodName;

	AuthPath(String authMethodName) {
		this.authMethodName = authMethodName;
	}

	/**
	 * @return the authMethodName
	 */
	public String getAuthMethodName() {
		return authMethodName;
	}
	
}
