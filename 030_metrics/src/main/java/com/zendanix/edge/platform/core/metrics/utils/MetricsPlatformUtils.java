/*
 * Static helpers that describe how the application was installed and launched, judged from the
 * bundles the Eclipse platform has loaded and from the launch arguments. The client type is
 * computed once, at class load. The single-exe flag is computed on the first call and then cached.
 * The marketing version is rebuilt on every call.
 */
package com.zendanix.edge.platform.core.metrics.utils;

import com.zendanix.edge.platform.core.domain.utils.MarketingVersionProvider;
import com.zendanix.edge.platform.core.metrics.models.ClientType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;

/**
 * Utility class for metrics related service, marketing version
 *
 */
public class MetricsPlatformUtils {

	private static Boolean mode;

	private static final String OLD_PROV_INSTALLER_APP_ID = "com.zendanix.edge.platform.core.sso";
	private static final String DYNAMO_APP_ID = "com.zendanix.edge.dynamo.ui";
	private static final String JNPL_APP_ID = "com.zendanix.edge.platform.optional.scvpn.app";
	private static final String DEF_PROFILE_APP_ID = "com.zendanix.edge.prov2.client.launcher";
	private static final String EDGE_APP_ID = "com.zendanix.edge.app";


	public static final String EDGE_LAUNCH_MODE = "edge.launch.mode";
	public static final String EDGE_LAUNCH_MODE_SINGLE_EXE = "singleexe";

	/**
	 * Set during class initialisation, so the bundles present when this class is first used decide
	 * the value for the rest of the run.
	 */
	private static ClientType clientType = initClientType();

	private static ClientType initClientType() {
		// Takes the first type whose flag is true, in insertion order; if no flag is true the
		// result is UNKNOWN.
		Optional<ClientType> findFirst = getClientTypes().entrySet()
														 .stream()
														 .filter(Map.Entry::getValue)
														 .map(Map.Entry::getKey)
														 .findFirst();

		return findFirst.orElse(ClientType.UNKNOWN);

	}

	private static LinkedHashMap<ClientType, Boolean> getClientTypes() {
		// The order of these puts sets precedence. A host with both the DEF_PROFILE_APP_ID and
		// DYNAMO_APP_ID bundles reports DEFAULT_PROFILE. SRW is fixed to false, so it is never
		// chosen.
		LinkedHashMap<ClientType, Boolean> types = new LinkedHashMap<>();

		types.put(ClientType.DEFAULT_PROFILE, Platform.getBundle(DEF_PROFILE_APP_ID) != null);
		types.put(ClientType.SRW, false);
		types.put(ClientType.NSRW, Platform.getBundle(DYNAMO_APP_ID) != null);
		types.put(ClientType.OLD_PROV_INSTALLER, Platform.getBundle(OLD_PROV_INSTALLER_APP_ID) != null);

		return types;

	}


	private MetricsPlatformUtils() {
	}

	private static String getAppArgValue(String argName) {

		String argValue = null;
		String[] args = Platform.getApplicationArgs();
		if (args != null) {
			// Matches arguments of the form --name=value. If the name appears more than once the
			// last value wins, and null is returned when it is absent.
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];

				String argPrefix = "--" + argName + "=";
				if (arg != null && arg.startsWith(argPrefix)) {
					argValue = arg.substring(argPrefix.length());
				}
			}
		}

		return argValue;
	}

	/**
	 * Tells whether the application was launched in single exe mode
	 *
	 * @return Boolean
	 */
	public static Boolean isSingleExe() {
		if (mode == null) {
			// For example, --edge.launch.mode=singleexe yields true, while any other value or no
			// such argument yields false.
			mode = EDGE_LAUNCH_MODE_SINGLE_EXE.equals(getAppArgValue(EDGE_LAUNCH_MODE));
		}

		return mode;
	}

	/**
	 * Appends default profile if application runs in a default profile mode
	 * Appends installer if application runs only in installer mode
	 *@return marketing version
	 */
	public static String getMarketingVersion() {

		String tempVersion = new MarketingVersionProvider().getMarketingVersion();

		// The default-profile check comes first, so when both conditions hold the suffix is
		// "_defaultProfile". The "_installer" suffix is added only when the EDGE_APP_ID bundle is
		// not loaded.
		if (isRunFromDefaultProfile()) {
			return tempVersion + "_defaultProfile";
		} else if (isRunFromInstaller()) {
			return tempVersion + "_installer";
		}

		return tempVersion;
	}

	/**
	 * Clients Types: SRW, NSRW, DEFAULT_PROFILE, OLD_PROV_INSTALLER, UNKNOWN
	 *
	 * @return the detected client type
	 */
	public static ClientType getClientType() {
		return clientType;
	}

	private static boolean isRunFromInstaller() {
		if (Platform.getBundle(EDGE_APP_ID) == null)  {
			return true;
		}
		return false;
	}

	private static boolean isRunFromDefaultProfile() {

		if (Platform.getBundle(DEF_PROFILE_APP_ID) != null) {
			return true;
		}
		return false;
	}

}
