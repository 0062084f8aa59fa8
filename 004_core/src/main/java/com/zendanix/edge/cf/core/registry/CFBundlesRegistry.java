/*
 * Keeps a map from bundle name to CFBundle data, with every method locking on the registry
 * instance, and maps a red app id back to its installed OSGi bundle through the platform.
 */
package com.zendanix.edge.cf.core.registry;

import com.zendanix.edge.cf.core.registry.data.CFBundle;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class CFBundlesRegistry {
	private Map<String, CFBundle> cfBundles;

	public CFBundlesRegistry() {
		this.cfBundles = new HashMap<>();
	}

	public synchronized void set(String bundleName, CFBundle cfBundle) {
		this.cfBundles.put(bundleName, cfBundle);
	}

	public synchronized CFBundle get(String bundleName) {
		return this.cfBundles.get(bundleName);
	}

	/**
	 * Finds an entry whose CFBundle's red app id matches, then resolves that entry's bundle name
	 * with Platform.getBundle. Returns null when no entry matches, and any one bundle when several
	 * match.
	 */
	public synchronized Bundle getBundle(String redAppId) {
		return this.cfBundles.entrySet().stream()
				.filter(entry -> redAppId.equals(entry.getValue().getRedApp().getId()))
				.map(Map.Entry::getKey)
				.findAny()
				.map(Platform::getBundle)
				.orElse(null);
	}

	public synchronized void remove(String bundleName) {
		this.cfBundles.remove(bundleName);
	}
}
