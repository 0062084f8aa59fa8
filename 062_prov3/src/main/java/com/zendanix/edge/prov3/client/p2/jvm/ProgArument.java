/*
 * Represents a program argument that is written back as an indexed arg entry, for example key foo,
 * value bar at index 2 gives arg.2=--foo=bar.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

/**
 * ProgArguments represent application arguments specified with -- prefix.
 *
 */
public class ProgArument extends IniFileEntry {

	public final static String PREFIX = "--";	
	public final static String ARGNAME = "arg";
	
	public ProgArument(String key, String value) {
		super(key, value);
	}

	@Override
	public String asString(int index) {
		return ARGNAME + "." + index + "=" + PREFIX + key + "=" + value;
	}

	@Override
	public String toString() {
		return "ProgArument [" + super.toString() + "]";
	}

}
