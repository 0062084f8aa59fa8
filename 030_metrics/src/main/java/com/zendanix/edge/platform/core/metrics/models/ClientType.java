/*
 * Lists the client kinds the platform can detect, each paired with the fixed name written into the
 * metrics map.
 */
package com.zendanix.edge.platform.core.metrics.models;

public enum ClientType {

	SRW("2.x"),
	NSRW("3.x"),
	DEFAULT_PROFILE("defaultProf"),
	OLD_PROV_INSTALLER("oldProvInstaller"),
	UNKNOWN("Unknown");

	private String applicationName;

	private ClientType(String appName) {
		this.applicationName = appName;
	}

	public String getAppName() {
		return this.applicationName;
	}

}
