/*
 * Shows the license text with a check box that the user must tick before the wizard can go on.
 * Ticking the box sets both the page-complete flag and the wizard's finish flag, and clearing it
 * resets both. Each time the page is shown, finishing is disabled again.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Page shown in installer wizard box asking user to acknowledge the license.
 * 
 */
public class LicensePage extends AbstractInstallWizardPage {

    
    public LicensePage(ProvisioningProfile provisioningProfile) {
        super(LicensePage.class.getName(), provisioningProfile);
    }

    @Override
    public void createControl(Composite parent) {
        
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout());
        
        GridData layoutDataDescription = new GridData(GridData.FILL_HORIZONTAL);
        layoutDataDescription.widthHint = 150;
        StyledText t = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        t.setLayoutData(layoutDataDescription);
        // The text above the license tells the user what to acknowledge, separate from the license
        // body below.
        t.setText(Messages.launcher_installation_license_accept);
        t.setCaret(null); // Don't put cursor in text widget.
        t.setBackground(container.getBackground());
        
        GridData layoutDataLicence = new GridData(GridData.FILL_BOTH);
        layoutDataLicence.widthHint = 150;
        layoutDataLicence.heightHint = 50;
        // Wraps and scrolls only vertically, with a 50-pixel height hint, so the license shows in
        // a small scrollable box.
        StyledText licenseText = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        licenseText.setLayoutData(layoutDataLicence);
        licenseText.setText(getLicenseText());
        licenseText.setCaret(null);
        
        final Button btnConfirm = new Button(container, SWT.CHECK);
        btnConfirm.setText(Messages.launcher_installation_license_acknowledge);
        // Both flags follow the box state: a checked box enables Finish and Next, and a cleared
        // box disables both.
        btnConfirm.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event)
                {
                    if(btnConfirm.getSelection())
                    {
                        LicensePage.this.getWizard().setCanFinish(true);
                        LicensePage.this.setPageComplete(true);
                    }
                    else
                    {
                        LicensePage.this.getWizard().setCanFinish(false);
                        LicensePage.this.setPageComplete(false);
                    }
                };
        });
        // The page starts incomplete, so the user cannot move on until the box is ticked.
        setPageComplete(false);
        setControl(container);
    }
    
    /**
     * The license comes from the message bundle, not from the profile.
     */
    private String getLicenseText()
    {
        return Messages.launcher_profile_installation_license_text; 
    }
    
    /**
     * Disables Finish every time the page appears, whatever state the check box is in; only a new
     * selection event enables it again.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        getWizard().setCanFinish(false);
    }
}
