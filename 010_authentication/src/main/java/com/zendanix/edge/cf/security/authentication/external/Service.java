/*
 * Two IServiceDescriptor constants naming the authentication services, each fixed at construction
 * to a qualified name and version 1.0 and read through getName and getVersion.
 */
package com.zendanix.edge.cf.security.authentication.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * Names of the authentication services: AUTHENTICATION checks the token of a requestor (the first
 * step of the pre-flow and of event posting), AUTHENTICATION_DATA stores the token generated for a
 * red app.
 */
public enum Service implements IServiceDescriptor {

	AUTHENTICATION("com.zendanix.edge.cf.security.authentication.Authentication", "1.0"), //$NON-NLS-1$
	AUTHENTICATION_DATA("com.zendanix.edge.cf.security.authentication.AuthenticationData", "1.0"); //$NON-NLS-1$

	/**
	 * Set only by the constructor, so each constant's name and version never change.
	 */
	private String name;
	private String version;

	private Service(String name, String version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getVersion() {
		return this.version;
	}
}
