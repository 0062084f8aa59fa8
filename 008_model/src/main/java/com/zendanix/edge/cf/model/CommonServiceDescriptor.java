/*
 * Holds a service name fixed at construction; the deprecated version accessor always returns null.
 */
package com.zendanix.edge.cf.model;

public class CommonServiceDescriptor implements IServiceDescriptor {
	private String name;
	
	public CommonServiceDescriptor(final String serviceName) {
		name = serviceName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Deprecated
	@Override
	public String getVersion() {
		return null;
	}
}
