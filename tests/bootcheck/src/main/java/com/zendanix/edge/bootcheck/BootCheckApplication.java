/*
 * Run as an Equinox application inside the assembled program, it looks up each named service
 * through its own bundle's context, so a name counts only if it is registered there and can
 * actually be obtained.
 */
package com.zendanix.edge.bootcheck;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs inside the assembled program: each argument names a service that must be registered. Prints one
 * PASS or FAIL line per service and returns the number of failures as the exit code.
 */
public class BootCheckApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		int passed = 0;
		int failed = 0;
		for (String service : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS)) {
			// Arguments starting with "-" are launcher options passed through with the application
			// arguments, not service names, so they are neither counted nor printed.
			if (service.startsWith("-")) {
				continue;
			}
			// A reference alone is not enough: getService must also give an object, which it does
			// not when a service factory returns null or throws.
			boolean registered = bundleContext.getServiceReference(service) != null
					&& bundleContext.getService(bundleContext.getServiceReference(service)) != null;
			System.out.println((registered ? "PASS " : "FAIL ") + service);
			if (registered) {
				passed++;
			} else {
				failed++;
			}
		}
		System.out.println(passed + " passed, " + failed + " failed");
		return failed;
	}

	@Override
	public void stop() {
		// nothing to stop
	}
}
