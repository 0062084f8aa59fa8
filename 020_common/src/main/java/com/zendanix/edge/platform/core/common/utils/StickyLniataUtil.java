/*
 * Extracts a six-character alphanumeric value from the first locator content line that starts with
 * a fixed key, and caches it in static state after the first read. isStickyLniataPresent combines
 * that cached value with the rotating-agents setting.
 */
package com.zendanix.edge.platform.core.common.utils;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.locator.ILocatorContentProvider;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;

public class StickyLniataUtil {

	private static final String LNIATA_KEY = "com.zendanix.edge.platform.optional.gdscon.sabre.settings.__lniata";

	private static final String LNIATA_FORMAT = "([A-Za-z0-9]){6}";

	private static ILoggerService logger = Activator.getDefault().getLoggerService();

	private static boolean initialized = false;

	private static String stickyLniata = "";

	private static ILocatorContentProvider provider = Activator.getDefault()
			.getServiceReference(ILocatorContentProvider.class);

	private StickyLniataUtil() {
		// No instances
	}

	public static String getStickyLniata() {
		// The flag is set before reading, so the locator is read only once. If no line qualifies,
		// the empty string stays cached for the life of the class.
		if (!initialized) {
			initialized = true;
			List<String> locatorContent = provider.getLocatorContent();
			// Only the first line with the key prefix is used, and its text after the first '=' is
			// kept. For example, the key followed by =AB12CD yields AB12CD, while =AB12 fails the
			// six-character pattern and leaves the value empty.
			locatorContent.stream().filter(line -> line.startsWith(LNIATA_KEY)).findFirst()
					.map(line -> line.substring(line.indexOf("=") + 1)).filter(candidate -> candidate.matches(LNIATA_FORMAT))
					.ifPresent(lniata -> stickyLniata = lniata);

			logger.fine("Sticky lniata set to: " + stickyLniata);
		}
		return stickyLniata;
	}

	/**
	 * Returns true only when a value was found and rotating agents are enabled. Each call builds a
	 * new RotatingAgentsUtils.
	 */
	public static boolean isStickyLniataPresent() {
		RotatingAgentsUtils rotatingAgentsUtils = new RotatingAgentsUtils();
		if (!getStickyLniata().isEmpty() && rotatingAgentsUtils.isRotatingAgentsEnabled()) {
			return true;
		}
		return false;
	}
}
