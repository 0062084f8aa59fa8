/*
 * Wraps a strategy's postInstallAction as an ExtraInstallAction, so install flows run the
 * after-install step through the same call as the before-install step.
 */
package com.zendanix.edge.prov2.client.director.internal.install;

import com.zendanix.edge.prov2.client.director.internal.install.strategy.AbstractInstallProfileStrategy;

import org.eclipse.equinox.p2.core.ProvisionException;

public class PostInstallActionImpl implements ExtraInstallAction{
	private AbstractInstallProfileStrategy p2InstallProfileStrategy;
	
	public PostInstallActionImpl(AbstractInstallProfileStrategy p2InstallProfileStrategy) {
		this.p2InstallProfileStrategy = p2InstallProfileStrategy;
	}
	
	@Override
	public void execute() throws ProvisionException {
		// Exceptions from the strategy reach the caller unchanged.
		p2InstallProfileStrategy.postInstallAction();
	}

}
