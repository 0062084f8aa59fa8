/*
 * Abstract base for branding configurators. It reads the installed branding version either from
 * the config.ini osgi.bundles list or from parsed profile units, matching entries against the
 * subclass's splash argument value, and offers a macOS check based on os.name.
 */
package com.zendanix.edge.prov2.client.launcher.config;

import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.util.List;
import java.util.Properties;

public abstract class DefaultBrandingConfigurator implements IBrandingConfigurator {
	@Override
	public String getBrandingVersionConfigIniBased(Properties properties) {
		String version = null;
		// properties must contain osgi.bundles. For
		// "reference:file:com.zendanix.edge.brandings.red_1.2.3/" the version is "1.2.3". The last
		// matching entry wins, and the result is null if none matches.
		String osgiBundlesString = properties.getProperty("osgi.bundles");
		String[] osgiBundlesArray = osgiBundlesString.split(",");
		for (String osgiBundle : osgiBundlesArray) {
	        String prefix = "reference:file:" + getSplashArgValue() + "_";
			if (osgiBundle.startsWith(prefix)) {
				version = osgiBundle.substring(prefix.length(), osgiBundle.lastIndexOf("/"));
			}
		}
		return version;
	}

	@Override 
	public String getBrandingVersionProfileGzBased(List<Unit> profileGzUnits) {
		// Takes the version of the first unit whose id equals the splash value exactly. With no
		// match the result is an empty string, not null as in the config.ini variant.
		StringBuilder builder = new StringBuilder();
		profileGzUnits.stream().filter(e -> e.getId().equals(getSplashArgValue())).findFirst()
				.ifPresent(x -> builder.append(x.getVersion()));
		return builder.toString();
	}
	
	protected boolean isMac() {
        String osName = System.getProperty("os.name");
		// A case-insensitive substring test, so "Mac OS X" counts as macOS.
		if (osName.toLowerCase().indexOf("mac") >= 0){
			return true;
		}
		return false;
	}
}
