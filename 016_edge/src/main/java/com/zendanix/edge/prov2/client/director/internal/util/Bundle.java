/*
 * Holds a bundle's name, version, suffix and file name, set through chained append methods that
 * each return this. The text form of those parts alone decides how bundles are ordered.
 */
package com.zendanix.edge.prov2.client.director.internal.util;

public class Bundle implements Comparable<Bundle>{
	private String name;
	private Version version;
	private String suffix;
	private String fileName;
	
	public Bundle appendName(String name) {
		this.name = name;
		return this;
	}

	public Bundle appendVersion(Version version)  {
		this.version = version;
		return this;
	}
	
	public Bundle appendSuffix(String suffix) {
		this.suffix = suffix;
		return this;
	}
	
	public Bundle appendFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	
	public String getName() {
		return name;
	}
	
	public Version getVersion() {
		return version;
	}
	
	public String getSuffix() {
		return suffix;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	@Override
	public String toString() {
		// Null parts print as "null", and the suffix follows the version's text with no separator.
		StringBuilder builder = new StringBuilder();
		builder.append(getName());
		builder.append("_");
		builder.append(getVersion());
		builder.append(getSuffix());
		return builder.toString();
	}

	@Override
	public int compareTo(Bundle o) {
		if (this == o) {
			return 0;
		}
		if (this.toString().compareTo(o.toString()) < 0) {
			return -1;
		} else if (this.toString().compareTo(o.toString()) > 0) {
			return 1;
		}
		return 0;
	}
}
