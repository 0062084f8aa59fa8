/*
 * Names the SWS connector service; its name keys the error reporter that Activator registers and
 * identifies the target of SWSServiceClient.
 */
package com.zendanix.edge.cf.sws.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

public enum SWSServices implements IServiceDescriptor {

	SWS_CONNECTOR("com.zendanix.edge.cf.sws.SWS");

	private String name;

	private SWSServices(String name) {
		this.name = name;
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
