/*
 * Fakes OSGi with dynamic proxies. A BundleContext's lookups read and write the shared services
 * map, keyed by class name, and its service references carry only that name. context builds a
 * context and a Bundle that point at each other, and answer serves the context's calls. proxy
 * gives every fake identity-based equals and hashCode, and default zeroes for primitive return
 * types.
 */
package com.zendanix.edge.testsupport;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Test support: a bundle context without a framework, holding services by class name, so the
 * bundle's Activator can be started in a plain JVM; and no-op service instances.
 */
public final class OsgiTestSupport {

	/** Services by class name: those given, plus those the Activator registers. */
	public final Map<String, Object> services = new HashMap<>();

	/**
	 * Every context made by this instance shares the one services map, so a registration through
	 * one context is visible through all of them.
	 */
	public final BundleContext context = context(null);

	/**
	 * The context as the bundle with this symbolic name (null: none) sees it: the same services; its
	 * bundle gives the name, a Bundle-Version header of 1.0.0 and this context back.
	 */
	public BundleContext context(String symbolicName) {
		// Array so the bundle proxy can return the context that is built after it, breaking the
		// cycle between the two.
		BundleContext[] self = new BundleContext[1];
		Bundle bundle = bundle(symbolicName, self);
		self[0] = proxy(BundleContext.class, (name, args) -> name.equals("getBundle") ? bundle : answer(name, args));
		return self[0];
	}

	private Object answer(String name, Object[] args) throws Exception {
		switch (name) {
		case "createFilter":
			return FrameworkUtil.createFilter((String) args[0]);
		case "getServiceReference":
			String clazz = args[0] instanceof Class ? ((Class<?>) args[0]).getName() : (String) args[0];
			// null when the class is not in the map, so callers' null checks see an absent
			// service.
			return services.containsKey(clazz) ? reference(clazz) : null;
		case "getServiceReferences":
		case "getAllServiceReferences":
			// args[0] is used as the class name and any filter argument is ignored; the result
			// holds one reference or is null.
			return services.containsKey(args[0]) ? new ServiceReference<?>[] { reference((String) args[0]) } : null;
		case "getService":
			// The reference answers getProperty with its class name for any key, which is the map
			// key.
			return services.get(((ServiceReference<?>) args[0]).getProperty("objectClass"));
		case "registerService":
			services.put((String) args[0], args[1]);
			// unregister removes the entry under the registered name; other ServiceRegistration
			// calls return null or a zero default.
			return proxy(ServiceRegistration.class, (n, a) -> n.equals("unregister") ? services.remove(args[0]) : null);
		default:
			return null;
		}
	}

	private ServiceReference<?> reference(String clazz) {
		return proxy(ServiceReference.class, (name, args) -> name.equals("getProperty") ? clazz : null);
	}

	private static Bundle bundle(String symbolicName, BundleContext[] context) {
		Hashtable<String, String> headers = new Hashtable<>();
		headers.put("Bundle-Version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		return proxy(Bundle.class, (name, args) -> name.equals("getHeaders") ? headers
				: name.equals("getBundleContext") ? context[0] : name.equals("getSymbolicName") ? symbolicName : null);
	}

	/** A service whose methods do nothing and return null, false or 0. */
	public static <T> T noop(Class<T> type) {
		return proxy(type, (name, args) -> null);
	}

	public interface Handler {
		Object call(String name, Object[] args) throws Exception;
	}

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, Handler handler) {
		return (T) Proxy.newProxyInstance(OsgiTestSupport.class.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> {
					switch (method.getName()) {
					case "equals":
						return self == args[0];
					case "hashCode":
						return System.identityHashCode(self);
					case "toString":
						return type.getSimpleName();
					default:
						Object result = handler.call(method.getName(), args);
						Class<?> returned = method.getReturnType();
						// A null handler result for a method with a primitive return type becomes
						// that type's default (0 or false), read from a fresh one-element array,
						// because returning null there would make the proxy throw
						// NullPointerException.
						if (result == null && returned.isPrimitive() && returned != void.class) {
							return Array.get(Array.newInstance(returned, 1), 0);
						}
						return result;
					}
				});
	}
}
