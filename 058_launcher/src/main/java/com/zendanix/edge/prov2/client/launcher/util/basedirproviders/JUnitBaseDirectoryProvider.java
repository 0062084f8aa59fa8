/*
 * Finds the base directory when classes load from a plain directory, by cutting the URL path at
 * the package folder, decoding it and going three directories up.
 */
package com.zendanix.edge.prov2.client.launcher.util.basedirproviders;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class JUnitBaseDirectoryProvider implements BaseDirectoryProvider {
	
	private URL resourceURL;
	
	public JUnitBaseDirectoryProvider(URL resourceURL) {
		this.resourceURL = resourceURL;
	}
	
	@Override
	public String getBaseDirectory() {
		try {
			String resourcePath = resourceURL.getPath();
			// The last match is used, so an earlier /com/zendanix/edge folder in the directory
			// path does not cut the path short.
			int lastIndexOf = resourcePath.lastIndexOf("/com/zendanix/edge");
			// Drops the first slash and everything from the package path on;
			// /C:/w/m/target/classes/com/zendanix/edge/... gives C:/w/m/target/classes, and three
			// parents up is C:/w.
			String launcherJarPath = resourcePath.substring(resourcePath.indexOf("/") + 1, lastIndexOf);
			// Turns percent escapes back into characters, so %20 becomes a space.
			launcherJarPath = URLDecoder.decode(launcherJarPath, "UTF-8");
			File launcherJarFile = new File(launcherJarPath);
			File baseDirectoryFile = launcherJarFile.getParentFile().getParentFile().getParentFile();
			return baseDirectoryFile.getAbsolutePath();
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
