/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

/**
 * One profile property of a plan request: name, value and whether the user may override it.
 */
public class CdmProperty {

	private String name;
	private String value;
	private Boolean allowUserOverride;

	public String getName() {
		return name;
	}

	public CdmProperty withName(String name) {
		this.name = name;
		return this;
	}

	public String getValue() {
		return value;
	}

	public CdmProperty withValue(String value) {
		this.value = value;
		return this;
	}

	public Boolean isAllowUserOverride() {
		return allowUserOverride;
	}

	public CdmProperty withAllowUserOverride(Boolean allowUserOverride) {
		this.allowUserOverride = allowUserOverride;
		return this;
	}
}
