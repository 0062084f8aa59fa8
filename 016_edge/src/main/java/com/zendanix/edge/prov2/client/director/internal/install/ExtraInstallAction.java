/*
 * Single step run around a profile install, which can fail with ProvisionException.
 */
package com.zendanix.edge.prov2.client.director.internal.install;

import org.eclipse.equinox.p2.core.ProvisionException;

public interface ExtraInstallAction {
	public void execute() throws ProvisionException;

}
