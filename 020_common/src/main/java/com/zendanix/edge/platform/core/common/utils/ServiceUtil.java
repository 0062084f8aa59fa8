/*
 * Looks up an OSGi service by its interface type through a single anonymous IServiceUtil held in a
 * static field, and also offers a shortcut for the logger service. The lookup returns null when
 * there is no bundle context or no service registered under the interface's name.
 */
package com.zendanix.edge.platform.core.common.utils;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

public final class ServiceUtil {

	private static IServiceUtil instance = new IServiceUtil() {
		@Override
		public <E> E getServiceReference(Class<E> service) {

			// The bundle context comes from the bundle that loaded the requested interface class.
			BundleContext context = FrameworkUtil.getBundle(service).getBundleContext();
			if (context == null) {
				return null;
			}

			ServiceReference reference = context.getServiceReference(service.getName());
			if (reference == null) {
				return null;
			}

			context.ungetService(reference);

			@SuppressWarnings("unchecked")
			E rc = (E) context.getService(reference);

			return rc;
		}
	};

	private ServiceUtil() {
		// utility class
	}

	public static <E> E getServiceReference(Class<E> service) {
		return instance.getServiceReference(service);
	}

	public static ILoggerService getLogger() {

		return instance.getServiceReference(ILoggerService.class);
	}
}
