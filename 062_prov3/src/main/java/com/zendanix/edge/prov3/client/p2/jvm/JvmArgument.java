/*
 * Represents a JVM option whose key is stored without its leading '-'. On macOS it is written as
 * '-key=value' followed by a backslash. Elsewhere it is written as a numbered line, for example
 * key 'Dfoo', value 'bar' and index 3 give 'vmarg.3=-Dfoo=bar'. The class also provides helpers
 * that strip quotes from a value or reduce a path value to its file name.
 */
package com.zendanix.edge.prov3.client.p2.jvm;

import java.nio.file.Paths;
import java.util.function.Function;

public class JvmArgument extends IniFileEntry {

	public static final String JVM_PREFIX = "-";
	public static final String argName = "vmarg";

	public static final String XDOCK_NAME = "Xdock:name";
	public static final String XDOCK_ICON = "Xdock:icon";

	/**
	 * Removes every double and single quote; the icon helper then keeps only the last path
	 * element, so '"/a/b/x.icns"' gives 'x.icns'.
	 */
	public static final Function<String, String> purgedJvmValue = v -> v.replaceAll("\"", "").replaceAll("'", "");
	public static final Function<String, String> jvmValueToIconName = v -> Paths.get(purgedJvmValue.apply(v))
			.getFileName().toString();

	public JvmArgument(String key, String value, OS os) {
		super(key, value, os);
	}

	@Override
	public String asString(int index) {
		if (os == OS.MACOSX) {
			return JVM_PREFIX + key + "=" + value + " \\";
		} else {
			return argName + "." + index + "=" + JVM_PREFIX + key + "=" + value;
		}
	}

	@Override
	public String toString() {
		return "JvmArgument [" + super.toString() + "]";
	}

}
