/*
 * Contract, implemented by JniDeployService, for deploying the JNI library and for handling
 * startup-shortcut checks.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings;

import java.io.File;
import java.util.List;

public interface IJniDeployService {

	void deploy();

	public List<File> sabservSystemStartup();

	public void storeAlwaysCheckSabservShortcut(boolean alwaysCheck);

	boolean shouldAskRemovingShortcut();
}
