/*
 * Overlays proxy settings taken from application arguments onto the loaded properties each time
 * getProperties is called. The proxy is enabled only when proxy.host and proxy.port are both
 * non-empty. The authentication fields are reset to "false" and empty strings, then set only when
 * proxy.user and proxy.password are both non-empty. proxy.domain is added only in that case. The
 * values go into the inherited properties object, so a later store writes them to the file.
 * Without the host and port arguments, the file's values are returned unchanged.
 */
package com.zendanix.edge.platform.core.rest.prefs;

import java.util.Properties;

public class ProxyOsUserPropertiesFileStorage extends OsUserPropertiesFileStorage {

	@Override
	public Properties getProperties() {
		String proxyHost = EdgeMode.getAppArgValue("proxy.host");
		String proxyPort = EdgeMode.getAppArgValue("proxy.port");
		if (proxyHost != null && !proxyHost.equals("") && proxyPort != null && !proxyPort.equals("")) {
			super.properties.put("proxy.enable", "true");
			super.properties.put("proxy.host", proxyHost);
			super.properties.put("proxy.port", proxyPort);

			// Resetting before the credential check stops user, password and domain values from
			// the file from surviving when the arguments give only a host and port.
			super.properties.put("proxy.authentication", "false");
			super.properties.put("proxy.user", "");
			super.properties.put("proxy.password", "");
			super.properties.put("proxy.domain", "");
			String proxyUser = EdgeMode.getAppArgValue("proxy.user");
			String proxyPassword = EdgeMode.getAppArgValue("proxy.password");
			if (proxyUser != null && !proxyUser.equals("") && proxyPassword != null && !proxyPassword.equals("")) {
				super.properties.put("proxy.authentication", "true");
				super.properties.put("proxy.user", proxyUser);
				super.properties.put("proxy.password", proxyPassword);
				String proxyDomain = EdgeMode.getAppArgValue("proxy.domain");
				if (proxyDomain != null && !proxyDomain.equals("")) {
					super.properties.put("proxy.domain", proxyDomain);
				}
			}
		}
		return super.properties;
	}
	
	

}
