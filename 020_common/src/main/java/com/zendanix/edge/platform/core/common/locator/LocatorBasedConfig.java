/*
 * Decides whether profiles are fetched by reading one key from the locator properties, defaulting
 * to enabled.
 */
package com.zendanix.edge.platform.core.common.locator;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.providers.IProfilesProviderConfig;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Optional;

public class LocatorBasedConfig implements IProfilesProviderConfig {
	private final static ILoggerService logger = Activator.getDefault().getLoggerService();

	private final ILocatorContentProvider provider;

	public LocatorBasedConfig(ILocatorContentProvider provider) {
		this.provider = provider;
	}

	@Override
	public boolean shouldFetchProfiles() {
		// A missing key gives true. A present value goes through Boolean.parseBoolean, so "TRUE"
		// gives true but "yes" or "1" gives false.
		boolean enabled = Optional.ofNullable(provider.getLocatorProperties().get("com.zendanix.edge.platform.core.common|attachProfilesData"))
				.map(String.class::cast)
				.map(Boolean::parseBoolean)
				.orElse(true);
		logger.fine("Profiles fetching enabled: " + enabled);
		return enabled;
	}
}
