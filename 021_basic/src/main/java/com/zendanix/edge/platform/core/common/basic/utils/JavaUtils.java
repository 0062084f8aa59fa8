package com.zendanix.edge.platform.core.common.basic.utils;

/**
 * Utility methods for java platform-specific behavior.
 */
public class JavaUtils {

	/**
	 * Returns a human-readable name of the windows version. Replaces Windows Vista with Windows 7 if the OS version is
	 * 6.1.
	 * 
	 * @return human-friendly operating system name.
	 */
	public static String getSystemName() {
		String name = System.getProperty("os.name");
		// Only a Vista name with version 6.1 is renamed. Any other name or version is returned
		// exactly as reported.
		if ("Windows Vista".equals(name)) {
			String osVersion = System.getProperty("os.version");
			if ("6.1".equals(osVersion)) {
				return "Windows 7";
			}
		}
		return name;
	}
}
