package com.zendanix.edge.prov3.client.p2.jvm;

/**
 * Unmodifiable arguments are written back in the form they were read.
 *
 */
public class UnmodifiableArgument extends JvmArgument{
	
	public UnmodifiableArgument(String key, String value, OS os) {
		super(key, value, os);
	}

	@Override
	public String asString(int index) {
		// On macOS each argument is one launcher-script line ending with a continuation backslash.
		if (os == OS.MACOSX) {
			// Macos -> <jvm-argument> \
			if ("".equals(value)) {
				return "-" + key + " \\";
			} else {
				return "-" + key + "=" + value + " \\";
			}
		} else {
			// ini file -> vmarg.NUMBER=jvm-argument
			if ("".equals(value)) {
				return "vmarg." + index + "=-" + key;
			} else {
				// A keyed value is written back as "key=value", with no vmarg prefix and no index.
				return key + "=" + value;
			}
		}
	}

	@Override
	public String toString() {
		return "UnmodifiableArgument " + super.toString();
	}		
	
}
