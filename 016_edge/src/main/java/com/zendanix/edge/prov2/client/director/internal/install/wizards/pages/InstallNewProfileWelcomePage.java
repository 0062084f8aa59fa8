/*
 * Shows a read-only welcome text that names the profile to install, built by MessageBuilder from a
 * message template and the profile name. The page is complete as soon as it is built.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.director.internal.util.MessageBuilder;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Page shown in installer wizard (only for new profile/installation) as description/intro to installation process.
 */
public class InstallNewProfileWelcomePage extends AbstractInstallWizardPage {

    public InstallNewProfileWelcomePage(ProvisioningProfile provisioningProfile) {
        super(InstallNewProfileWelcomePage.class.getName(), provisioningProfile);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout());
        
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 150;
        StyledText t = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        t.setLayoutData(data);
        // MessageBuilder fills the template with the profile name, so the profile must already
        // have its name when the page is created.
        t.setText(new MessageBuilder(Messages.launcher_profile_installation_welcome_description, getProvisioningProfile().getProfileName()).getMessageDisplayForm());
        t.setCaret(null);
        t.setBackground(container.getBackground());
        // The id key is a lookup tag for the widget and has no effect on layout.
        t.setData("id", "launcherInstallProfileWelcomeDescription");
            
        setControl(container);
        // Nothing is asked of the user, so the Next button is enabled right away.
        setPageComplete(true);
    }
}
