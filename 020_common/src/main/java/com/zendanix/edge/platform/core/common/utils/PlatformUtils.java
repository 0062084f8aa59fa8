package com.zendanix.edge.platform.core.common.utils;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.domain.utils.MarketingVersionProvider;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.wsinfo.internal.MacAddressProvider;

import java.util.Set;

import org.eclipse.core.runtime.Platform;

/**
 * Provides utility methods to get platform specific information
 */
public final class PlatformUtils {

	/**
	 * Static fields initialise in the order written. The logger must come first because the MAC
	 * address provider and verifyRailGuiInstalled both use it. It is null when no Activator
	 * exists.
	 */
	private static ILoggerService logger = getLoggerService();

	private static MacAddressProvider macAddressProvider = new MacAddressProvider(logger);

	private static MarketingVersionProvider versionProvider = new MarketingVersionProvider();

	/**
	 * Bundle checks run once, at class load. A bundle installed later is not seen until restart.
	 */
	static boolean abacus = Platform.getBundle("com.zendanix.edge.prime.emulator") != null;

	static boolean containsAirBasic = Platform.getBundle("com.zendanix.edge.prime.airbasic") != null;

	static boolean railgui = verifyRailGuiInstalled();

	/**
	 * Stays false until setSellPromptPC is called.
	 */
	static boolean sellPromptPC;

	private PlatformUtils() {
		// utility class
	}

	/**
	 * Uses the plugin id from the "railGuiLookupId" local property, falling back to the built-in
	 * id. A missing Activator or config service takes the same fallback path as a missing key.
	 */
	private static boolean verifyRailGuiInstalled() {
		String railGuiPluginId = "com.zendanix.rail.gui.core";
		try {
			Activator activator = Activator.getDefault();
			
			if(activator == null || activator.getConfigService() == null) {
				throw new ConfigKeyNotFoundException("ConfigService unavailable.");
			}
			
			IConfigService configService = activator.getConfigService();
			railGuiPluginId = configService.getLocalProperty("railGuiLookupId",
					"com.zendanix.edge.platform.core.common");
		} catch (ConfigKeyNotFoundException ex) {
			// The logger is null when no Activator existed at class load.
			if (logger != null) {
				logger.warning("Cannot find the 'railGuiLookupId' in configuration. Default used.", ex);
			}
		}

		if (Platform.getBundle(railGuiPluginId) != null) {
			return true;
		}
		return false;
	}

	private static ILoggerService getLoggerService() {
		Activator activator = Activator.getDefault();
		return activator != null ? activator.getLoggerService() : null;
	}

	/**
	 * Returns the platform version
	 * 
	 * @return Current platform version
	 */
	public static String getPlatformVersion() {
		return versionProvider.getPlatformVersion().toString();
	}

	/**
	 * Returns the marketing version
	 * 
	 * @return Current marketing version
	 */
	public static String getMarketingVersion() {
		return versionProvider.getMarketingVersion();
	}

	/**
	 * Checks if the current platform was started in Abacus mode
	 * 
	 * @return true, if Abacus bundles are installed
	 */
	public static boolean isAbacus() {
		return abacus;
	}

	/**
	 * Checks if the Rail GUI plugin is available
	 * 
	 * @return true, if Rail GUI plugin found
	 */
	public static boolean isRailGuiInstalled() {
		return railgui;
	}

	/**
	 * Sets that the current PC is sell prompt
	 * 
	 * @param prompt
	 *            true, if the current PC is sell prompt
	 */
	public static void setSellPromptPC(boolean prompt) {
		sellPromptPC = prompt;
	}

	/**
	 * Checks if the current PC is Abacus and sell prompt
	 * 
	 * @return true if current PC is Abacus and sell prompt
	 */
	public static boolean isAbacusAndSellPromptOn() {
		// Both flags must hold. Sell prompt alone does nothing outside Abacus mode.
		if (abacus && sellPromptPC) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if AirBasic in Abacus mode is enabled
	 * 
	 * @return true, if Abacus AirBasic enabled
	 */
	public static boolean isAbacusAirBasicEnabled() {
		return containsAirBasic;
	}

	/**
	 * Gets all unique MAC addresses of PC NIC cards.
	 * 
	 * @return a set of available MAC addresses
	 */
	public static Set<String> getMacAddresses() {
		return macAddressProvider.getMacAddresses();
	}

	/**
	 * Gets a value of application argument
	 * 
	 * @param argName
	 *            the name of the argument
	 * @return the value of the argument
	 */
	public static String getAppArgValue(String argName) {
		// Looks for arguments in the form "--name=value". If a name repeats, the last one wins:
		// "--mode=a --mode=b" returns "b". Returns null when there is no match or there are no
		// arguments.
		String argValue = null;
		String[] args = Platform.getApplicationArgs();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				final String arg = args[i];
				final String argPrefix = "--" + argName + "=";
				if ((arg != null) && arg.startsWith(argPrefix)) {
					argValue = arg.substring(argPrefix.length());
				}
			}
			return argValue;
		}
		return argValue;
	}
}
