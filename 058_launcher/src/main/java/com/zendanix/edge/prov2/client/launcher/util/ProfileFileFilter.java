/*
 * Accepts any file name ending in ".profile.gz", whatever directory is passed.
 */
package com.zendanix.edge.prov2.client.launcher.util;

import java.io.File;
import java.io.FilenameFilter;

public class ProfileFileFilter implements FilenameFilter {

	@Override
	public boolean accept(final File dir, final String name) {
		return name.endsWith(".profile.gz");
	}

}
