/*
 * Builds a fake OSGi bundle and context from dynamic proxies and starts the libs Activator against
 * them. The bundle answers getEntry from target/classes, takes its version from the argument and
 * returns an empty header table. The context returns that bundle and hands out the no-op logger
 * from every getService call. Any other call on either proxy returns null.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.libs.Activator;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.io.File;
import java.util.Hashtable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * Test support: starts the libs bundle's Activator in a plain JVM on a bundle whose entries are
 * this module's built classes and resources (target/classes), with a no-op logger service.
 */
final class LibsBundleSupport {

	private static final File BUILT = new File("target/classes"); //$NON-NLS-1$

	private LibsBundleSupport() {
	}

	static Activator start(String bundleVersion) throws Exception {
		ILoggerService logger = OsgiTestSupport.noop(ILoggerService.class);
		ServiceReference<?> loggerReference = OsgiTestSupport.noop(ServiceReference.class);
		// A one-element array lets the bundle's lambda, which is created first, return the context
		// assigned afterwards. Calling getBundleContext before that assignment would give null.
		BundleContext[] context = new BundleContext[1];
		Bundle bundle = OsgiTestSupport.proxy(Bundle.class, (name, args) -> {
			switch (name) {
			case "getEntry": //$NON-NLS-1$
				File entry = new File(BUILT, (String) args[0]);
				// An entry missing from target/classes gives null, so a resource that was not
				// built, such as a licence file, is seen as absent.
				return entry.exists() ? entry.toURI().toURL() : null;
			case "getBundleContext": //$NON-NLS-1$
				return context[0];
			case "getVersion": //$NON-NLS-1$
				return Version.parseVersion(bundleVersion);
			case "getSymbolicName": //$NON-NLS-1$
				return Activator.ID;
			case "getHeaders": //$NON-NLS-1$
				return new Hashtable<String, String>();
			default:
				return null;
			}
		});
		context[0] = OsgiTestSupport.proxy(BundleContext.class, (name, args) -> {
			switch (name) {
			case "getBundle": //$NON-NLS-1$
				return bundle;
			case "getServiceReference": //$NON-NLS-1$
				// Only the logger's class name gets a reference, and every other service name gets
				// null.
				return ILoggerService.class.getName().equals(args[0]) ? loggerReference : null;
			case "getService": //$NON-NLS-1$
				return logger;
			default:
				return null;
			}
		});
		Activator activator = new Activator();
		activator.start(context[0]);
		return activator;
	}
}
