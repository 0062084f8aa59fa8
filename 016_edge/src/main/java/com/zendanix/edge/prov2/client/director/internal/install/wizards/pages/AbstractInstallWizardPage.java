package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.prov2.client.director.internal.install.wizards.AbstractInstallWizard;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base page for installer wizard.
 */
public abstract class AbstractInstallWizardPage extends WizardPage {
    private ProvisioningProfile provisioningProfile;

    /**
     * Constructor.
     * 
     * @param pageName The name of the page.
     * @param provisioningProfile The profile to be installed.
     */
    protected AbstractInstallWizardPage(String pageName, ProvisioningProfile provisioningProfile) {
        super(pageName);
        this.provisioningProfile = provisioningProfile;
    }

    /**
     * Throws ClassCastException unless the page belongs to an AbstractInstallWizard, including the
     * wizard passed to ErrorPage.setWizard.
     */
    @Override
    public AbstractInstallWizard getWizard() {
        return (AbstractInstallWizard) super.getWizard();
    }
    
    /**
     * The install job reads the profile through this getter, so it is the same object the page was
     * built with.
     */
    public ProvisioningProfile getProvisioningProfile() {
        return provisioningProfile;
    }
}
