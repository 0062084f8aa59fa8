/*
 * Bundle layout, each with the path suffix that marks it in config.ini.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean;

public enum Shape {
	JAR(".jar"),
	DIR("/");
	
	private String extension;

	Shape(String extension) {
		this.extension = extension;
	}
	
	public String getExtension() {
		return extension;
	}
	
}
