/*
 * Finds the base directory from the URL of a class inside a jar by cutting the jar path out of the
 * URL, decoding it and going three directories up.
 */
package com.zendanix.edge.prov2.client.launcher.util.basedirproviders;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

public class AppBaseDirectoryProvider implements BaseDirectoryProvider {
	
	private URL resourceURL;
	
	public AppBaseDirectoryProvider(URL resourceURL) {
		this.resourceURL = resourceURL;
	}
	
	@Override
	public String getBaseDirectory() {
		try {
			String resourcePath = resourceURL.getPath();
			// Keeps the text from the first slash to the last '!', so file:/opt/app/a/b/l.jar!/x
			// gives /opt/app/a/b/l.jar, whose third parent, /opt/app, is returned.
			String launcherJarPath = resourcePath.substring(resourcePath.indexOf("/"), resourcePath.lastIndexOf("!"));
			launcherJarPath = URLDecoder.decode(launcherJarPath, "UTF-8");
			File launcherJarFile = new File(launcherJarPath);
			File baseDirectoryFile = launcherJarFile.getParentFile().getParentFile().getParentFile();
			return baseDirectoryFile.getPath();
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

}
