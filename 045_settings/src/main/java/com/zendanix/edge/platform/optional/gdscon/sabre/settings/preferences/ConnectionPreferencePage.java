/*
 * Workbench preference page for the connection settings. createContents builds a
 * PrefPageConnection, and initPageState then loads the stored TA type, LNIATA, pool name and
 * connection type into it. On OK, performOk validates the LNIATA and compares the widgets with the
 * store through stateChanged, which also decides whether a restart is requested. Only valid,
 * changed input is written back, uploaded and flagged in the sign-in preferences. The inner class
 * shows or hides its error area by toggling the holder's visibility and its GridData exclude flag
 * together, so a hidden error area takes no layout space.
 */
package com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences;

import com.zendanix.edge.platform.core.common.preferences.AbstractRestartablePage;
import com.zendanix.edge.platform.core.common.utils.StickyLniataUtil;
import com.zendanix.edge.platform.core.errors.PreferencesErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.prefs.SignInPreferences;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConnectionPreferencePage extends AbstractRestartablePage implements
		IWorkbenchPreferencePage {

	public ConnectionPreferencePage() {
		// Binds the page to the plug-in's store, so the inner class, initPageState and
		// stateChanged all read and write the same store that PreferenceInitializer fills with
		// defaults.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	/**
	 * Class providing basic reaction-on-actions of change GUI
	 */
	private class PrefPageConnection extends AbstractConnectionPreferenceComposite {
		
		public PrefPageConnection(Composite parent, int style) {
			super(parent, style);
			// The error composite is created inside the holder that the superclass builds and
			// initially excludes from layout.
			errorComposite = new PreferencesErrorComposite(errorHolderComposite);
			GridData erData = new GridData(GridData.FILL_HORIZONTAL);
			erData.exclude=true;
			errorComposite.setLayoutData(erData);
		}

		@Override
		protected void onCorrectPrefs(boolean pageComplete) {
			// Acts only while the holder is visible, so repeated calls on a page with no error
			// shown change nothing.
			if (errorComposite.getParent().isVisible()){
				errorComposite.getParent().setVisible(false);
				((GridData) errorComposite.getParent().getLayoutData()).exclude=true;
				errorComposite.hideErrors();
			}
		}

		@Override
		protected void onErrorPrefs() {
			// Reads the page's composite field, which createContents sets to this same instance.
			// The solution text is set only for a bad LNIATA.
			if (!composite.isLniataValid()) {
				errorComposite
						.setSolutionText(Messages.pref_connection_warning_wrong_lniata_body);
			}
			errorComposite.getParent().setVisible(true);
			((GridData)errorComposite.getParent().getLayoutData()).exclude=false;
			errorComposite.showErrors();
		}

		@Override
		protected IPreferenceStore getPreferenceStore() {
			return ConnectionPreferencePage.this.getPreferenceStore();
		}
	}
	
	private AbstractConnectionPreferenceComposite composite;
	
	public AbstractConnectionPreferenceComposite getPrefComposite(){
		return composite;
	}
	
	protected Control createContents(Composite parent) {
		composite = new PrefPageConnection(parent, SWT.NONE);

		PreferencesErrorComposite prefErrorComposite = (PreferencesErrorComposite) composite.errorComposite;
		// Requires a ScrolledComposite exactly three parents above the composite; any other widget
		// tree makes this cast throw ClassCastException.
		prefErrorComposite.setScrolledComposite((ScrolledComposite) composite.getParent().getParent().getParent());

		applyDialogFont(composite);
		
		// Must run after the composite exists, because it fills the composite's widgets.
		initPageState();
		return composite;
	}

	/**
	 * Set initial page state from stored values. 
	 * A sticky LNIATA, when present, replaces the stored __lniata value.
	 */
	private void initPageState() {
		IPreferenceStore store = getPreferenceStore();	
		
		String lniata=store.getString("__lniata");
		// A sticky LNIATA replaces the stored one, forces fixed TA and locks the field, so
		// stateChanged later ignores LNIATA differences.
		if (StickyLniataUtil.isStickyLniataPresent()){
			lniata=StickyLniataUtil.getStickyLniata();
			composite.setFixedTA(true);
			composite.disableLniataField();
		}else{
			composite.setFixedTA("__fixed_ta".equals(store.getString("__ta_type")));
		}
		if (lniata!=null) composite.setLniata(lniata);
		composite.setSslVpnConnSelected("__conn_type_sslvpn".equals(store.getString("__conn_type")));
		composite.setPoolName(store.getString("__pool_name"));
	}
	
	public void init(IWorkbench workbench) {
		noDefaultAndApplyButton();
	}

	@Override
	public boolean performOk() {
		logger.fine("Storing preferences");

		// There are three outcomes. Valid and unchanged only clears errors. Valid and changed
		// stores, uploads and flags the sign-in preferences. Invalid shows the error and returns
		// false, so the dialog stays open. With pooled TA selected, isLniataValid is always true.
		boolean isLniataValidated = composite.isLniataValid();
		if (!stateChanged() && isLniataValidated) {
			composite.onCorrectPrefs(true);
			return true;
		} else if (isLniataValidated) {
			composite.storePreferences();
			composite.uploadPreferences();

			// mark connection settings as changed
			SignInPreferences.getInstance().setConnectionSettingsChanged(true);
			SignInPreferences.getInstance().flush();

			composite.onCorrectPrefs(true);
			return true;
		}

		composite.onErrorPrefs();
		return false;
	}

	/**
	 * Example: the store holds __pooled_ta, and the user picks fixed TA with the stored LNIATA.
	 * taModeChanged is true by XOR, so a restart is set. A differing pool name alone counts only
	 * while pooled TA is selected.
	 */
	private boolean stateChanged() {
		boolean stateChanged;
		IPreferenceStore store = getPreferenceStore();
		
		boolean lniataChanged=!composite.getLniata().equals(store.getString("__lniata"));
		if (StickyLniataUtil.isStickyLniataPresent()) lniataChanged=false; // sticky LNIATA cannot be changed
		
		boolean poolNameChanged=!composite.getPoolName().equals(store.getString("__pool_name"));
		boolean storeTaFixed="__fixed_ta".equals(store.getString("__ta_type"));
		boolean compositeTaFixed=composite.getFixedTaSelection();
		boolean taModeChanged=compositeTaFixed^storeTaFixed;
		
		lniataChanged=compositeTaFixed&&lniataChanged;
		poolNameChanged=!compositeTaFixed&&poolNameChanged;
		
		boolean storeSslVpnEnabled="__conn_type_sslvpn".equals(store.getString("__conn_type"));
		boolean compositeSslVpnEnabled=composite.getSSLVPNConnSelection();
		boolean connTypeChanged=compositeSslVpnEnabled^storeSslVpnEnabled;
		
		stateChanged=lniataChanged||poolNameChanged||taModeChanged||connTypeChanged;
		
		setRestart(stateChanged);
		
		return stateChanged;
	}
}
