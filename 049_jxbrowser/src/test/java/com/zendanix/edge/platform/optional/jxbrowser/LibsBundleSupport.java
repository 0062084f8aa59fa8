package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.libs.Activator;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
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
		ILoggerService logger = proxy(ILoggerService.class, (name, args) -> null);
		ServiceReference<?> loggerReference = proxy(ServiceReference.class, (name, args) -> null);
		BundleContext[] context = new BundleContext[1];
		Bundle bundle = proxy(Bundle.class, (name, args) -> {
			switch (name) {
			case "getEntry": //$NON-NLS-1$
				File entry = new File(BUILT, (String) args[0]);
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
		context[0] = proxy(BundleContext.class, (name, args) -> {
			switch (name) {
			case "getBundle": //$NON-NLS-1$
				return bundle;
			case "getServiceReference": //$NON-NLS-1$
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

	interface Handler {
		Object call(String name, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(LibsBundleSupport.class.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> {
					switch (method.getName()) {
					case "equals": //$NON-NLS-1$
						return self == args[0];
					case "hashCode": //$NON-NLS-1$
						return System.identityHashCode(self);
					case "toString": //$NON-NLS-1$
						return type.getSimpleName();
					default:
						Object result = handler.call(method.getName(), args);
						Class<?> returned = method.getReturnType();
						if (result == null && returned.isPrimitive() && returned != void.class) {
							return Array.get(Array.newInstance(returned, 1), 0);
						}
						return result;
					}
				});
	}
}
