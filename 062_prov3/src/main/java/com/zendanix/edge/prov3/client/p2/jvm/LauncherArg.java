/*
 * Represents a launcher setting, written back as key=value exactly as stored, with no index,
 * unlike the numbered vmarg and classpath lines.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

public class LauncherArg extends IniFileEntry {

	public LauncherArg(String key, String value) {
		super(key, value);
	}

	@Override
	public String asString(int index) {
		return key + "=" + value;
	}

	@Override
	public String toString() {
		return "LauncherArg [" + super.toString() + "]";
	}

}
