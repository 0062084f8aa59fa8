/*
 * Mutable bean whose with-setters return this, so a parser can build a unit in one chain, new
 * Unit().withId(id).withVersion(v); unset fields stay null.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean;

/**
 * An installable unit of a p2 profile file: its id and version, e.g. "org.eclipse.osgi" and "3.21.0".
 */
public class Unit {

	private String id;
	private String version;

	public String getId() {
		return id;
	}

	public Unit withId(String id) {
		this.id = id;
		return this;
	}

	public String getVersion() {
		return version;
	}

	public Unit withVersion(String version) {
		this.version = version;
		return this;
	}
}
