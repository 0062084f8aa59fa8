/*
 * Wraps a strategy's preInstallAction as an ExtraInstallAction; the wizard flow and the
 * command-line flow run it before the dialog opens or the profile is updated.
 */
package com.zendanix.edge.prov2.client.director.internal.install;

import com.zendanix.edge.prov2.client.director.internal.install.strategy.AbstractInstallProfileStrategy;

import org.eclipse.equinox.p2.core.ProvisionException;

public class PreInstallActionImpl implements ExtraInstallAction {

	private AbstractInstallProfileStrategy p2InstallProfileStrategy;

	public PreInstallActionImpl(AbstractInstallProfileStrategy p2InstallProfileStrategy) {
		this.p2InstallProfileStrategy = p2InstallProfileStrategy;
	}

	@Override
	public void execute() throws ProvisionException {
		p2InstallProfileStrategy.preInstallAction();
	}
}
