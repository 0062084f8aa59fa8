/*
 * A single enum constant that names the REST connector service for the service client; getVersion
 * always returns null.
 */
package com.zendanix.edge.cf.rest2sg.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

public enum Rest2SgService implements IServiceDescriptor {
	REST_2SG_CONNECTOR("com.zendanix.edge.cf.rest2sg.Rest2Sg");

	private String name;
	
	private Rest2SgService(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	@Deprecated
	public String getVersion() {
		return null;
	}

}
