/*
 * Static helpers that read "--name=value" application arguments from the Eclipse Platform. The
 * single-exe launch flag and the OS user preferences location are parsed on first use and kept in
 * static fields. isLanguageSet instead checks the osgi.nl system property on every call.
 */
package com.zendanix.edge.platform.core.rest.prefs;

import org.eclipse.core.runtime.Platform;

public class EdgeMode {
	public static final String EDGE_LAUNCH_MODE = "edge.launch.mode";
	public static final String EDGE_LAUNCH_MODE_SINGLE_EXE = "singleexe";
	public static final String EDGE_OS_USER_PREFERENCES_LOCATION_PROP = "edge.os.user.preferences.location";

	private static Boolean mode = null;
	private static String edgeOsUserPreferencesLocation = null;
	
	private EdgeMode() {
	}
	
	public static Boolean isSingleExe() {
		// Once computed, the flag is reused, and it is false rather than null when the argument is
		// absent.
		if (mode == null) {
			mode = EDGE_LAUNCH_MODE_SINGLE_EXE.equals(getAppArgValue(EDGE_LAUNCH_MODE));
		}
		return mode;
	}
	
	public static String getEdgeOsUserPreferencesLocation() {
		// A missing argument leaves the field null, so the argument lookup repeats on each call
		// until a value is found.
		if (edgeOsUserPreferencesLocation == null) {
			edgeOsUserPreferencesLocation = getAppArgValue(EDGE_OS_USER_PREFERENCES_LOCATION_PROP);
		}
	    return edgeOsUserPreferencesLocation;
	}
	
    /**
     * @return - true if the osgi.nl language property is set, false otherwise.
     */
	public static boolean isLanguageSet() {
		boolean isLanguageSet = false;
		String language = System.getProperty("osgi.nl");
		if (language != null && !language.equals("")) {
			isLanguageSet = true;
		}
		return isLanguageSet;
	}

	public static String getAppArgValue(String argName) {
		String argValue = null;
		String[] args = Platform.getApplicationArgs();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// A match needs the exact "--" prefix and a trailing "=". If the argument appears
				// more than once, the last occurrence wins. Leading and trailing double quotes are
				// stripped, so --edge.launch.mode="singleexe" yields singleexe.
				String argPrefix = "--" + argName + "=";
				if (arg != null && arg.startsWith(argPrefix)) {
					argValue = arg.substring(argPrefix.length()).replaceAll("^\"+|\"+$", "");
				}
			}
		}
		return argValue;
	}
}
