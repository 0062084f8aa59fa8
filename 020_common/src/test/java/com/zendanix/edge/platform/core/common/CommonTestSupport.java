package com.zendanix.edge.platform.core.common;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.Hashtable;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The shared test context, plus what the plugin bases of this bundle ask of it: the bundle's own
 * context ({@code Bundle.getBundleContext}) and single lookups ({@code getServiceReference}).
 */
public final class CommonTestSupport {

	private CommonTestSupport() {
	}

	public static BundleContext context(OsgiTestSupport osgi) {
		BundleContext[] self = new BundleContext[1];
		Hashtable<String, String> headers = new Hashtable<>();
		headers.put("Bundle-Version", "1.0.0"); //$NON-NLS-1$ //$NON-NLS-2$
		Bundle bundle = OsgiTestSupport.proxy(Bundle.class,
				(name, args) -> "getBundleContext".equals(name) ? self[0] : "getHeaders".equals(name) ? headers : null);
		self[0] = OsgiTestSupport.proxy(BundleContext.class, (name, args) -> {
			switch (name) {
			case "getBundle":
				return bundle;
			case "getServiceReference":
				ServiceReference<?>[] refs = osgi.context.getServiceReferences((String) args[0], null);
				return refs == null ? null : refs[0];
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
