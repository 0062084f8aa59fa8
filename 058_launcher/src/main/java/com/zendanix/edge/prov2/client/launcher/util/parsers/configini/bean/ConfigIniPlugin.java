/*
 * Holds one parsed config.ini bundle: its name and version without .jar or a trailing slash, its
 * start level, its on-disk shape and its autostart flag.
 */
package com.zendanix.edge.prov2.client.launcher.util.parsers.configini.bean;

public class ConfigIniPlugin {
	
	private String nameVersion;
	private int startLevel;
	private Shape shape;
	/**
	 * Stays false unless the token ends in :start; the framework entry never sets it.
	 */
	private boolean autostart;
	
	public String getNameVersion() {
		return nameVersion;
	}
	public void setNameVersion(String nameVersion) {
		this.nameVersion = nameVersion;
	}
	public int getStartLevel() {
		return startLevel;
	}
	public void setStartLevel(int startLevel) {
		this.startLevel = startLevel;
	}
	public Shape getShape() {
		return shape;
	}
	public void setShape(Shape shape) {
		this.shape = shape;
	}
	public boolean isAutostart() {
		return autostart;
	}
	public void setAutostart(boolean autostart) {
		this.autostart = autostart;
	}
	
}
