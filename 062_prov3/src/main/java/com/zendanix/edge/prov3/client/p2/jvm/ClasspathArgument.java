/*
 * Holds a classpath value with an empty key, written as the bare value plus a space and a
 * backslash on macOS, or as 'classpath.N=value' elsewhere.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

public class ClasspathArgument extends IniFileEntry {

	public static final String ARGNAME = "classpath";

	public ClasspathArgument(String value, OS os) {
		super("", value, os);
	}

	@Override
	public String asString(int index) {
		if (os == OS.MACOSX) {
			return value + " \\";
		} else {
			return "classpath." + index + "=" + value;
		}
	}
	
	@Override
	public String toString() {
		return "ClasspathArument [[value=" + value + "]]";
	}

}
