/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

/**
 * An artifact repository of a plan answer: its URL (name) and its artifacts.xml (xml).
 */
public class CdmArtifactRepository {

	private String name;
	private String xml;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
}
