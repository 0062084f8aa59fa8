/*
 * Uses the process working directory as the base, resolved from an empty relative File path.
 */
package com.zendanix.edge.prov2.client.launcher.util.basedirproviders;

import java.io.File;

public class OsgiBaseDirectoryProvider implements BaseDirectoryProvider {

	@Override
	public String getBaseDirectory() {
		return new File("").getAbsolutePath();
	}

	
}
