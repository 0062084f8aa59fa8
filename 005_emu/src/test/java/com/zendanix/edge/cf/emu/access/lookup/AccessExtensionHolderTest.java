/*
 * Checks that the emulator and highlight access extension holders both return the contributor
 * named in configuration, even when another contributor declares a higher priority. A fake OSGi
 * context supplies a no-op logger and a config service that answers only local lookups for this
 * bundle. The Activator is started with that context, and both holders are then filled with the
 * same two proxied extension elements.
 */
package com.zendanix.edge.cf.emu.access.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.junit.jupiter.api.Test;

class AccessExtensionHolderTest {

	@Test
	void theConfiguredContributorIsChosenOverTheHigherPriority() throws Exception {
		Map<String, String> config = Map.of("emulatorAccessContributor", "com.example.chosen",
				"highlightAccessContributor", "com.example.chosen");
		OsgiTestSupport osgi = new OsgiTestSupport();
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// A different method, scope or key throws ConfigKeyNotFoundException, so only the two
		// configured contributor keys resolve.
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
			if (!name.equals("getLocalProperty") || !Activator.PLUGIN_ID.equals(args[1]) || !config.containsKey(args[0])) {
				throw new ConfigKeyNotFoundException(name + " " + args[0]);
			}
			return config.get(args[0]);
		}));
		new Activator().start(osgi.context);

		EmulatorAccessExtensionHolder emulators = new EmulatorAccessExtensionHolder();
		HighlightAccessExtensionHolder highlights = new HighlightAccessExtensionHolder();
		// The chosen contributor declares priority "1" and the other "5", so priority alone would
		// pick the other one.
		for (String[] contribution : new String[][] { { "com.example.chosen", "1" }, { "com.example.other", "5" } }) {
			emulators.put(element(contribution[0], contribution[1]));
			highlights.put(element(contribution[0], contribution[1]));
		}

		assertEquals("com.example.chosen", emulators.getSingleExtension().getContributorName());
		assertEquals("com.example.chosen", highlights.getSingleExtension().getContributorName());
	}

	/**
	 * getContributor answers a contributor proxy that returns the name for every call; any other
	 * call gives the priority text for the "priority" attribute and null for the rest.
	 */
	private static IConfigurationElement element(String contributor, String priority) {
		IContributor bundle = OsgiTestSupport.proxy(IContributor.class, (name, args) -> contributor);
		return OsgiTestSupport.proxy(IConfigurationElement.class, (name, args) -> name.equals("getContributor") ? bundle
				: "priority".equals(args[0]) ? priority : null);
	}
}
