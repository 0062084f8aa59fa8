/*
 * Reads one global boolean setting, rotatingAgentsEnabled, through the activator's config service.
 * When the key is missing it logs a warning and reports false.
 */
package com.zendanix.edge.platform.core.common.utils;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class RotatingAgentsUtils {

	private static final String ROTATING_AGENTS_ENABLED_KEY = "rotatingAgentsEnabled";

	/**
	 * Activator.getDefault() must be non-null when the class loads and when an instance is built,
	 * because this field and the logger both dereference it directly.
	 */
	private IConfigService configService = Activator.getDefault().getConfigService();

	private static ILoggerService logger = Activator.getDefault().getLoggerService();

	public boolean isRotatingAgentsEnabled() {
		boolean isEnabled = false;
		try {
			// A ConfigKeyNotFoundException leaves isEnabled at its false default, so a missing key
			// reads as disabled.
			isEnabled = configService.getGlobalPropertyAsBoolean(ROTATING_AGENTS_ENABLED_KEY);
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Failed to read " + ROTATING_AGENTS_ENABLED_KEY + " property from Config Service", e);
		}

		return isEnabled;
	}
}
