/*
 * Shows an installation failure: the caller's title on top, and below it a scrollable, read-only
 * text holding the status message and its nested child messages. The page is complete as soon as
 * it is built, so the wizard does not hold the user on it.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Page to show errors.
 */
public class ErrorPage extends AbstractInstallWizardPage {

    /**
     * The status is given at construction and read only when the controls are built.
     */
    private IStatus status;
    private String title;
    private StyledText errorText;

    /**
     * Creates error page with specified status and title.
     * 
     * @param provisioningProfile
     * @param wizard
     * @param status
     * @param title
     */
    public ErrorPage(ProvisioningProfile provisioningProfile, IWizard wizard, IStatus status, String title) {
        // The wizard is set here, without adding the page to it, so getWizard works when the page
        // is shown from outside the wizard's page list.
        super(ErrorPage.class.getName(), provisioningProfile);
        setWizard(wizard);       
        this.status = status;
        this.title = title;
    }
    
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout());
        GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
        data1.widthHint = 150;
        StyledText t = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        t.setLayoutData(data1);
        t.setText(title);
        t.setCaret(null);
        t.setBackground(container.getBackground());
        t.setData("id", "launcherInstallError");
        
        // Builds the message two levels deep. For example, status A whose child B is a MultiStatus
        // with child C gives "A\n    B\n        C\n". Children of plain statuses and deeper levels
        // are not listed.
        IStatus[] childStatuses = status.getChildren();
        String messages = status.getMessage() + "\n";
        for(int i = 0; i < childStatuses.length; i++) {
            messages += "    " +  childStatuses[i].getMessage() + "\n";
            if(childStatuses[i] instanceof MultiStatus) {
                IStatus[] grandChildStatuses = childStatuses[i].getChildren();
                for(int j = 0; j < grandChildStatuses.length; j++) {
                    messages += "        " +  grandChildStatuses[j].getMessage() + "\n";
                }
            }
        }
        
        GridData data2 = new GridData(GridData.FILL_BOTH);
        data2.widthHint = 150;
        data2.heightHint = 50;
        // Scrolls both ways and does not wrap, so long lines keep their own layout.
        errorText = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        errorText.setLayoutData(data2);
        errorText.setText(messages);
        errorText.setCaret(null);
        setControl(container);
        // Marked complete at once, since the page needs no input.
        setPageComplete(true);
    }
    
    /**
     * Gets error text widget
     * 
     * @return StyledText widget
     */
    public StyledText getErrorText() {
        return errorText;
    }
}
