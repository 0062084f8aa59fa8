package com.zendanix.edge.app;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The bundle as the program starts it, without a framework: the domain bundle (marketing version)
 * and this bundle's Activator started once on a context holding the logger and branding services,
 * its preference store in memory.
 * Tests add the other services they need to {@link #osgi}.
 */
public final class AppTestSupport {

	public static final OsgiTestSupport osgi = new OsgiTestSupport();

	/** Branding: supported languages and text variables. */
	public static final List<String> languages = new ArrayList<>(List.of("de", "en"));
	public static final Map<String, String> variables = new HashMap<>();

	/** The bundle's preference store (in memory: no instance area without a framework). */
	public static final IPreferenceStore store = new PreferenceStore();

	private static boolean started;

	private AppTestSupport() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IBrandingService.class.getName(), OsgiTestSupport.proxy(IBrandingService.class,
				(name, args) -> "getSupportedLanguages".equals(name) ? languages
						: "getVariable".equals(name) ? variables.get(args[0]) : null));
		new com.zendanix.edge.platform.core.domain.Activator().start(context("com.zendanix.edge.platform.core.domain")); //$NON-NLS-1$
		new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		}.start(context(Activator.ID));
		started = true;
	}

	/** The shared context, seen through a bundle with this symbolic name that knows its context. */
	private static BundleContext context(String symbolicName) {
		BundleContext[] self = new BundleContext[1];
		Hashtable<String, String> headers = new Hashtable<>();
		headers.put("Bundle-Version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		Bundle bundle = OsgiTestSupport.proxy(Bundle.class, (name, args) -> "getBundleContext".equals(name) ? self[0]
				: "getHeaders".equals(name) ? headers : "getSymbolicName".equals(name) ? symbolicName : null);
		self[0] = OsgiTestSupport.proxy(BundleContext.class, (name, args) -> {
			switch (name) {
			case "getBundle":
				return bundle;
			case "getServiceReference":
				return args[0] instanceof Class ? osgi.context.getServiceReference((Class<?>) args[0])
						: osgi.context.getServiceReference((String) args[0]);
			case "getServiceReferences":
				return osgi.context.getServiceReferences((String) args[0], (String) args[1]);
			case "getService":
				return osgi.context.getService((ServiceReference<?>) args[0]);
			case "registerService":
				return osgi.context.registerService((String) args[0], args[1], null);
			case "createFilter":
				return osgi.context.createFilter((String) args[0]);
			default:
				return null;
			}
		});
		return self[0];
	}
}
