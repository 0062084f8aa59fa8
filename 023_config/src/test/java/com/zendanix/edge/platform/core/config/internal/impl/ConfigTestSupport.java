/*
 * Stands in for the OSGi start of the config bundle by writing static fields of Activator and of
 * the Equinox command-line holder through reflection. Tests call start before creating a
 * ConfigService, and again whenever they need other arguments, since every call replaces that
 * whole static state.
 */
package com.zendanix.edge.platform.core.config.internal.impl;

import com.zendanix.edge.platform.core.config.internal.Activator;
import com.zendanix.edge.platform.core.config.internal.mapping.ProxyMappingService;
import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.lang.reflect.Field;
import java.nio.file.Paths;

/**
 * Sets up, in a plain JVM, what the running platform gives the config bundle: the started
 * Activator with a logger and a proxy mapping service, no extensions (no registry) and the
 * program arguments.
 */
final class ConfigTestSupport {

	static final String CONFIG_BUNDLE = "com.zendanix.edge.platform.core.config";

	private static final ILoggerService LOGGER = OsgiTestSupport.noop(ILoggerService.class);

	private ConfigTestSupport() {
	}

	/** A started Activator, as {@code Activator.start} leaves it. */
	private static class StartedActivator extends Activator {
		private final IProxyMappingService proxyMappingService;

		StartedActivator() throws Exception {
			// Storing this instance in the static activator field makes static lookups return it,
			// and with it the overrides below.
			setStatic(Activator.class, "activator", this);
			setStatic(Activator.class, "logger", LOGGER);
			proxyMappingService = new ProxyMappingService();
		}

		@Override
		public ILoggerService getLoggerService() {
			return LOGGER;
		}

		@Override
		public IProxyMappingService getProxyMappingService() {
			return proxyMappingService;
		}
	}

	/**
	 * Starts the Activator with the given program arguments and no cached environment.
	 */
	static void start(String... programArgs) throws Exception {
		new StartedActivator();
		// Clearing the cached environment makes the next environment lookup read the arguments set
		// on the following line.
		setStatic(Activator.class, "environment", null);
		// The Equinox class is internal, so it is loaded by name and its static appArgs field
		// replaced directly.
		setStatic(Class.forName("org.eclipse.equinox.internal.app.CommandLineArgs"), "appArgs", programArgs);
	}

	/** Path of the test configuration file. */
	static String testConfig() throws Exception {
		// Going through a URI gives a file system path; if the resource is absent, getResource
		// returns null and this call fails.
		return Paths.get(ConfigTestSupport.class.getResource("/test-configuration.xml").toURI()).toString();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Needed because the target fields are private; passing null to set works because every
		// field written here is static.
		field.setAccessible(true);
		field.set(null, value);
	}
}
