/*
 * Hosts the shared connection preference composite as a wizard page and ties the composite's
 * validation callbacks to the page's error message and completion state. createControl builds the
 * inner composite and seeds the store with fixed TA and, if unset, SSL VPN. The first time the
 * page is shown, or the first time hasErrors runs, the controls are loaded from the store.
 * hasErrors validates the LNIATA, shows or hides the error panel, and on success stores and
 * uploads the preferences. The page is skipped once migration has succeeded.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.wizard;

import com.zendanix.edge.platform.core.common.utils.StickyLniataUtil;
import com.zendanix.edge.platform.core.errors.DefaultErrorComposite;
import com.zendanix.edge.platform.core.ui.dialogs.IWizardValidatable;
import com.zendanix.edge.platform.core.wizard.IWizardFinishable;
import com.zendanix.edge.platform.core.wizard.IWizardOmitable;
import com.zendanix.edge.platform.core.wizard.MySabreWizardPage;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.AbstractConnectionPageUtils;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.Messages;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences.AbstractConnectionPreferenceComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ConnectionWizardPage extends MySabreWizardPage implements IWizardFinishable, IWizardOmitable, IWizardValidatable  {

	protected IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

    /**
     * Inner class so the preference callbacks can update the enclosing page's isError flag,
     * message and completion.
     */
    public class WizardConnectionPrefComp extends AbstractConnectionPreferenceComposite 
    {
        public WizardConnectionPrefComp(final Composite parent, final int style) 
        {
            super(parent, style);
            // The error panel sits inside errorHolderComposite and starts excluded from layout, so
            // it takes no space until an error is shown.
            errorComposite = new DefaultErrorComposite(errorHolderComposite);
            final GridData erData = new GridData(GridData.FILL_HORIZONTAL);
            erData.exclude = true;
            errorComposite.setLayoutData(erData);
        }
        
        @Override
        public void onCorrectPrefs(final boolean pageComplete) {
            ConnectionWizardPage.this.isError = false;
            ConnectionWizardPage.this.setErrorMessage(null);
            // Relayout is only needed when the panel was actually showing; otherwise clearing the
            // flag and message is enough.
            if (errorHolderComposite.isVisible()) {
                errorHolderComposite.setVisible(false);
                ((GridData) errorHolderComposite.getLayoutData()).exclude = true;
                errorComposite.hideErrors();
                // Without this relayout the hidden, excluded panel would still leave its old
                // space.
                layout(true, true);
            }
            ConnectionWizardPage.this.setPageComplete(pageComplete);
        }
        
        @Override
        public void onErrorPrefs() {
            // The solution text is replaced only for an LNIATA failure; other errors keep whatever
            // text the panel already has.
            if (!isLniataValid()) {
                errorComposite.setSolutionText(Messages.pref_connection_warning_wrong_lniata_body);
            }
            ConnectionWizardPage.this.isError = true;
            errorHolderComposite.setVisible(true);
            ((GridData) errorHolderComposite.getLayoutData()).exclude = false;
            errorComposite.showErrors();
            layout(true, true);
            // Packing the shell lets the dialog grow to fit the newly included error panel.
            getShell().pack();
        }
        
        /**
         * Maps the stored string constants onto the controls; any other connection or TA type
         * value leaves that control as it was.
         */
        protected void refreshControlsData() {
            IPreferenceStore store = getPreferenceStore();
            String type = store.getString("__conn_type");
            if ("__conn_type_private".equalsIgnoreCase(type)) {
                setSslVpnConnSelected(false);
            } else if ("__conn_type_sslvpn".equalsIgnoreCase(type)) {
                setSslVpnConnSelected(true);
            }
            
            // A sticky LNIATA overrides the stored one and cannot be edited
            String lniata = store.getString("__lniata");
            if (StickyLniataUtil.isStickyLniataPresent()) {
                // The page's composite field holds this same object, assigned in createControl.
                ConnectionWizardPage.this.composite.disableLniataField();
                lniata = StickyLniataUtil.getStickyLniata();
            }
            if (lniata != null) {
                setLniata(lniata);
            }

            
            String taType = store.getString("__ta_type");
            if ("__fixed_ta".equalsIgnoreCase(taType)) {
                setFixedTA(true);
            } else if ("__pooled_ta".equalsIgnoreCase(taType)) {
                setFixedTA(false);
            }
            
        }
        
        /**
         * Only the LNIATA is checked here.
         */
        public boolean validate(){
             if (!isLniataValid()) {
                 return false;
             }
             return true;
        }
        
        @Override
        protected IPreferenceStore getPreferenceStore() {
            return ConnectionWizardPage.this.getPreferenceStore();
        }
    }
	
	/**
	 * Controls are loaded from the store only once, so showing the page again does not overwrite
	 * the user's edits.
	 */
	private boolean firstTimeRun;
    /**
     * Set by onErrorPrefs, cleared by onCorrectPrefs; onWizardFinish reports it.
     */
    private boolean isError;
    private AbstractConnectionPreferenceComposite composite;
	
	public ConnectionWizardPage (String pageName) {
		super(pageName);
		this.firstTimeRun = true;
		setTitle(pageName);

	}
	
	@Override
	public void createControl(Composite container) {
	    composite = new WizardConnectionPrefComp(container, SWT.NONE);
		// Runs before the first refresh, so refreshControlsData reads the values written here.
		initCompositeState();
		setControl(composite);
        Dialog.applyDialogFont(composite);
	}

	private void initCompositeState() {
		composite.setFixedTA(true);	
		IPreferenceStore store = getPreferenceStore();
		// The TA type is forced to fixed each time the control is created, overwriting any stored
		// pooled value; the connection type is defaulted only when absent.
		store.setValue("__ta_type", "__fixed_ta");
        if (!store.contains("__conn_type")) {
            composite.setSslVpnConnSelected(true);
            store.setValue("__conn_type", "__conn_type_sslvpn");
        }
	}

	@Override
	public boolean onWizardFinish() {
        // Finishing from another page does not block on this page.
        if (!isCurrentPage()) {
            return true;
        }
		composite.storePreferences();
		if(composite instanceof WizardConnectionPrefComp){
			WizardConnectionPrefComp wizard =(WizardConnectionPrefComp) composite;
			if(composite.getFixedTaSelection()){
				wizard.validate();
			}
		}

		// The result reflects whichever callback last ran: true after onCorrectPrefs or with none
		// yet, false after onErrorPrefs.
		return !isError;
	}
	
	/**
	 * Writes the values to the store first, then uploads them.
	 */
	public void storePreferences() {
	    composite.storePreferences();
	    composite.uploadPreferences();	
	}
	
	@Override
    public void setVisible(boolean visible) {
        // The shell is packed before the controls are refreshed.
        getShell().pack();
		refreshPageUI();		
		super.setVisible(visible);
	}

	public void refreshPageUI() {
		if(composite instanceof WizardConnectionPrefComp && firstTimeRun){
			WizardConnectionPrefComp wizard =(WizardConnectionPrefComp) composite;
			wizard.refreshControlsData();
			firstTimeRun = false;
		}
			
	}

	@Override
	public boolean omit() {
		return AbstractConnectionPageUtils.migratedSuccessfully();
	}

	@Override
	public boolean hasErrors() {
		// Requires createControl to have run, since the control must be the
		// WizardConnectionPrefComp it set.
		WizardConnectionPrefComp wcpc = (WizardConnectionPrefComp)getControl();
		// Loads stored values on the first call, so validation does not run against empty
		// controls.
		this.refreshPageUI();
		boolean hasErrors = !wcpc.validate();
		if (!hasErrors){
			wcpc.onCorrectPrefs(true);
			// Valid settings are stored and uploaded at once rather than waiting for finish.
			storePreferences();
		}else{
			wcpc.onErrorPrefs();
		}

		return hasErrors;
	}
}
