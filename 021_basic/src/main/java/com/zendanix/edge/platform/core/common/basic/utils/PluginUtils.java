/*
 * Reads identity data of OSGi bundles: each BundleContext overload takes the context's own bundle
 * and delegates to the Bundle overload, which reads a manifest header or the symbolic name.
 */
package com.zendanix.edge.platform.core.common.basic.utils;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Utilities for bundle data
 */
public class PluginUtils {

	private PluginUtils() {}

	public static String getBundleVersion(BundleContext context) {
		return getBundleVersion(context.getBundle());
	}

	@SuppressWarnings("unchecked")
	public static String getBundleVersion(Bundle bundle) {
		// The header lookup yields null when the manifest lacks a Bundle-Version entry.
		return (String) bundle.getHeaders().get(Constants.BUNDLE_VERSION);
	}

	public static String getBundleName(BundleContext context) {
		return getBundleName(context.getBundle());
	}

	@SuppressWarnings("unchecked")
	public static String getBundleName(Bundle bundle) {
		return (String) bundle.getHeaders().get(Constants.BUNDLE_NAME);
	}

	public static String getBundleSymbolicName(BundleContext context) {
		return getBundleSymbolicName(context.getBundle());
	}

	@SuppressWarnings("unchecked")
	public static String getBundleSymbolicName(Bundle bundle) {
		// Uses the bundle API directly rather than the raw manifest headers.
		return bundle.getSymbolicName();
	}
}
