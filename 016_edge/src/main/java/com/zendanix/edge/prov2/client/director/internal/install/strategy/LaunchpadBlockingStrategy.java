/*
 * Replaces the profile install with a launchpad blocking dialog. installProfile opens the dialog
 * and returns a result code of 1, and the post-install step does nothing.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.platform.optional.jxbrowser.LaunchpadBlockingDialog;
import com.zendanix.edge.prov2.client.director.internal.install.ProvisioningProfileResult;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;

import org.eclipse.equinox.p2.core.ProvisionException;

public class LaunchpadBlockingStrategy extends AbstractInstallProfileStrategy {

    public LaunchpadBlockingStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile) {
        super(configurator, provisioningProfile);
    }

    @Override
    protected String getProfileName() {
        return provisioningProfile.getProfileName();
    }

    @Override
    public void postInstallAction() throws ProvisionException {
        // Do nothing
    }

    @Override
    public ProvisioningProfileResult installProfile() {
      LaunchpadBlockingDialog launchpadBlockingDialog = new LaunchpadBlockingDialog();
      // The result is created only after open returns.
      launchpadBlockingDialog.open();
      // The code is 1 however the dialog was closed.
      return new ProvisioningProfileResult(1);
    }
    
}
