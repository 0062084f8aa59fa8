/*
 * Holds the services, branding data, preference store and extension registry that the app tests
 * share in one JVM. start wires them up once: it makes the registry the default, puts a no-op
 * logger and a branding proxy into osgi, then starts the domain Activator and this bundle's
 * Activator on contexts from osgi. The branding proxy reads languages and variables on every call,
 * so a test may change them but must undo its change afterwards.
 */
package com.zendanix.edge.app;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The bundle as the program starts it, without a framework: the domain bundle (marketing version)
 * and this bundle's Activator started once on a context holding the logger and branding services,
 * its preference store in memory.
 * Tests add the other services they need to {@link #osgi}.
 */
public final class AppTestSupport {

	/**
	 * Its services map is what the started bundles' contexts serve; tests put more entries into it
	 * before calling the code under test.
	 */
	public static final OsgiTestSupport osgi = new OsgiTestSupport();

	/** Branding: supported languages and text variables. */
	public static final List<String> languages = new ArrayList<>(List.of("de", "en"));
	/**
	 * Read by the getVariable branch of the branding proxy; a missing name gives null.
	 */
	public static final Map<String, String> variables = new HashMap<>();

	/** The bundle's preference store (in memory: no instance area without a framework). */
	public static final IPreferenceStore store = new PreferenceStore();

	/** The registry the platform gives (one a JVM); tests add their contributions with {@link #token}. */
	public static final Object token = new Object();
	public static final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);

	/**
	 * Guards start; the default registry provider is set only on the first call.
	 */
	private static boolean started;

	private AppTestSupport() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Code that asks RegistryFactory for the registry gets the shared one, which holds the
		// tests' contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		// getSupportedLanguages answers with the live list and getVariable with a lookup of its
		// first argument; every other method returns null.
		osgi.services.put(IBrandingService.class.getName(), OsgiTestSupport.proxy(IBrandingService.class,
				(name, args) -> "getSupportedLanguages".equals(name) ? languages
						: "getVariable".equals(name) ? variables.get(args[0]) : null));
		// The domain bundle is started first, on its own context, ahead of this bundle's
		// Activator.
		new com.zendanix.edge.platform.core.domain.Activator().start(osgi.context("com.zendanix.edge.platform.core.domain")); //$NON-NLS-1$
		// An anonymous subclass hands out the in-memory store instead of a store on disk.
		new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(osgi.context(Activator.ID));
		// Set only after both starts have succeeded, so a start that failed is tried again by the
		// next call.
		started = true;
	}
}
