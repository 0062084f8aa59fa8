/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

/**
 * An installable unit by id and version.
 */
public class CdmInstallableUnit {

	private String id;
	private String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
