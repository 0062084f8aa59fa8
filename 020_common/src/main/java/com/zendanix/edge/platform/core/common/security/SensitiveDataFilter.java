package com.zendanix.edge.platform.core.common.security;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.security.SensitiveFilter;

/**
 * RegEx parser for sensitive data
 */
public class SensitiveDataFilter extends SensitiveFilter {

	static {
		// Runs once when the class loads, so the two pattern lists are read from local
		// configuration only once.
		IConfigService configService = Activator.getDefault().getServiceReference(IConfigService.class);

		try {
			// Both properties are semicolon-separated, e.g. "a;b" gives two entries. If the first
			// key is missing, the second is not read either, and both fields keep what
			// SensitiveFilter set.
			ccMaskingBlacklist = configService.getLocalProperty("ccMaskingBlacklist", "com.zendanix.edge.platform.core.common").split(";");
			blockedCommandPatterns = configService.getLocalProperty("blockedCommandPatterns", "com.zendanix.edge.platform.core.common").split(";");
		} catch (ConfigKeyNotFoundException e) {
			// No-op. The properties are optional.
		}
	}

	public static boolean shouldCommandBePropagated(String command) {
		return SensitiveFilter.shouldCommandBePropagated(command);
	}

	/**
	 * Returns filtered argument.
	 * 
	 * @param orig
	 *            String to be filtered
	 * @return parsed String
	 */
	public static String filterText(String orig) {
		return SensitiveFilter.filterText(orig);
	}

	/**
	 * Returns filtered argument. Patterns to be checked are controlled by ccMaskingBlacklist and blockedCommandPatterns properties.
	 * 
	 * @param orig
	 *            String to be filtered.
	 * @param mode
	 *            Filtering mode.
	 * @param isTextCommand
	 *            Whether the text is a command.
	 * @return Parsed String.
	 */
	public static String filterText(String orig, Integer mode, Boolean isTextCommand) {
		// Passes false as the extra flag of the base overload. Use the four-argument variant to
		// choose a value for it.
		return SensitiveFilter.filterText(orig, mode, isTextCommand, false);
	}

	/**
	 * Returns filtered argument. Patterns to be checked are controlled by ccMaskingBlacklist and blockedCommandPatterns properties.
	 * 
	 * @param orig
	 *            String to be filtered.
	 * @param mode
	 *            Filtering mode.
	 * @param isTextCommand
	 *            Whether the text is a command.
	 * @param maskPassword
	 *            Whether passwords should be masked.
	 * @return Parsed String.
	 */
	public static String filterText(String orig, Integer mode, Boolean isTextCommand, Boolean maskPassword) {
		// The trailing false is the base class's fifth argument, and callers of this class cannot
		// change it.
		return SensitiveFilter.filterText(orig, mode, isTextCommand, maskPassword, false);
	}
}
