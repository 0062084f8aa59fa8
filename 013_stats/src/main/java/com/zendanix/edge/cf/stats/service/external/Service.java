/*
 * Enumerates stats services as fixed descriptors, each constant pairing a dotted service name with
 * a version string, which the IServiceDescriptor getters return unchanged.
 */
package com.zendanix.edge.cf.stats.service.external;

import com.zendanix.edge.cf.model.IServiceDescriptor;

/**
 * CF Stats services available (but not exclusively) for external client
 * connections. 
 */
public enum Service implements IServiceDescriptor {

	FLOW_CONTROL("com.zendanix.edge.cf.stats.FlowControl", "1.0"),
	FLOW_CONTROL_DATA("com.zendanix.edge.cf.stats.FlowControlData", "1.0"),
	STATS_COLLECTOR("com.zendanix.edge.cf.stats.Collector", "1.0");

	/**
	 * Set once by the constructor from each constant's arguments; nothing else in the enum
	 * reassigns these fields.
	 */
	private String name;
	private String version;

	private Service(String name, String version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
