/*
 * Picks a base directory provider from the URL form of the compiled AppLauncher class, so the same
 * lookup works from an OSGi bundle, a packed jar or plain class folders.
 */
package com.zendanix.edge.prov2.client.launcher.util.basedirproviders;

import com.zendanix.edge.prov2.client.launcher.AppLauncher;

import java.net.URL;

public class BaseDirectoryProviderFactory {
	
	public static BaseDirectoryProvider getBaseDirectoryProvider() {

    	String resourceName = "/" + AppLauncher.class.getName().replace('.', '/') + ".class";
    	
    	URL resourceURL = AppLauncher.class.getResource(resourceName);
    	String resourceURLString = resourceURL.toExternalForm();
    	if (resourceURLString.startsWith("bundleresource")) {
    		return new OsgiBaseDirectoryProvider();
    	} else if (resourceURLString.contains("!")) {
    		return new AppBaseDirectoryProvider(resourceURL);
    	} else {
    		return new JUnitBaseDirectoryProvider(resourceURL);
    	}
	}

}
