/*
 * Stand-in for com.zendanix.jsapi.util.DNSMapping of the maker's jsapi library, which no public
 * repository serves. It holds only the members the project calls: configure(Properties) and
 * getURLMapping(String) (023 DnsMappingConfigService), setProxy(Proxy) (023
 * DnsMappingConfigService, 035 RestService).
 *
 * It maps a URL's host by the table its caller configures: "jsapi.dnsmapping" = "true" turns
 * mapping on, "hosts" is the comma-separated list of mapped hosts, and the property named by a
 * host holds the host name or address that replaces it. "jsapi.dnsmapping.sslPorts",
 * "jsapi.dnsmapping.returnValidHostname" and "<host>_mappingMode" are accepted and not used.
 * The proxy is only kept: the stand-in makes no lookups of its own.
 */
package com.zendanix.jsapi.util;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Properties;

/**
 * Rewrites the host of URLs by a configured host mapping.
 */
public final class DNSMapping {

	private static final String ENABLED_KEY = "jsapi.dnsmapping"; //$NON-NLS-1$
	private static final String HOSTS_KEY = "hosts"; //$NON-NLS-1$

	private static volatile Properties configuration = new Properties();
	private static volatile Proxy proxy = Proxy.NO_PROXY;

	private DNSMapping() {
	}

	/**
	 * Replaces the mapping configuration.
	 *
	 * @param properties the mapping configuration; a copy is kept
	 */
	public static void configure(Properties properties) {
		Properties copy = new Properties();
		copy.putAll(properties);
		configuration = copy;
	}

	/**
	 * Returns the URL with its host replaced by the configured mapping.
	 *
	 * @param url the URL to map
	 * @return the mapped URL, or <code>null</code> when mapping is off, the URL is malformed or
	 *         its host has no mapping
	 */
	public static String getURLMapping(String url) {
		Properties conf = configuration;
		if (url == null || !Boolean.parseBoolean(conf.getProperty(ENABLED_KEY))) {
			return null;
		}
		URL parsed;
		try {
			parsed = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		String host = parsed.getHost();
		for (String mappedHost : conf.getProperty(HOSTS_KEY, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
			String target = conf.getProperty(mappedHost);
			if (mappedHost.length() > 0 && mappedHost.equalsIgnoreCase(host) && target != null && target.length() > 0) {
				// the host follows "<scheme>://" and the user info with its "@", if any
				int hostStart = url.indexOf("://") + 3; //$NON-NLS-1$
				if (parsed.getUserInfo() != null) {
					hostStart += parsed.getUserInfo().length() + 1;
				}
				return url.substring(0, hostStart) + target + url.substring(hostStart + host.length());
			}
		}
		return null;
	}

	/**
	 * Sets the proxy for the library's connections.
	 *
	 * @param newProxy the proxy
	 */
	public static void setProxy(Proxy newProxy) {
		proxy = newProxy;
	}
}
