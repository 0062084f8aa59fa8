package com.zendanix.edge.launchercheck;

import com.zendanix.edge.platform.core.common.prov.IP2DirectorService;

/**
 * The provisioning director as the launcher application sees it when the signed-in user's profile is installed
 * and current: nothing to do (0). Prints one line with the signed-in identity the launcher application published.
 */
public class InstalledProfileDirector implements IP2DirectorService {

	@Override
	public int execute() {
		System.out.println("launchercheck: director asked for " + System.getProperty("edge.agentPcc") + "_"
				+ System.getProperty("edge.agentId"));
		return 0;
	}

	@Override
	public boolean isCurrentProfileInstalled() {
		return true;
	}
}
