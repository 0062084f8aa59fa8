package com.zendanix.edge.platform.optional.gdscon.sabre.settings.preferences;

import com.zendanix.edge.platform.core.common.utils.StickyLniataUtil;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.errors.ErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.Activator;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.ConnectionPreferencesManager;
import com.zendanix.edge.platform.optional.gdscon.sabre.settings.internal.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Connection configuration GUI: TA type (fixed / pooled) with LNIATA and pool name,
 * and connection type (private / SSL-VPN).
 */
public abstract class AbstractConnectionPreferenceComposite extends Composite {

	/**
	 * Shared by the pooled TA radio and the pool name label so both start at the same offset in
	 * the fourth grid column.
	 */
	private static final int LNIATA_GROUP_HORIZONTAL_INDENT = 15;
	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	private static final String LNIATA_VALID_REGEXP="[a-fA-F_0-9]{6}";
	
	/**
	 * A field initializer runs after super(parent, style), so this is the first child and sits
	 * above both groups in the grid.
	 */
	protected Composite errorHolderComposite = new Composite(this, SWT.NONE);
	
	protected ErrorComposite errorComposite; 
	private Button fixedTAButton;
	private Label fixedTAHint;
	private Text lniataText;
	private Button pooledTAButton;
	private Label pooledTAHint;
	private Label poolNameLabel;
	private Text poolNameText;

	private Button privateConnButton;

	private Button sslVPNConnButton;

	private static final String POOLED_TA_ELIGIBLE_PCC="E6U1";
	
	
	protected abstract IPreferenceStore getPreferenceStore();
	
	public AbstractConnectionPreferenceComposite(Composite parent, int style) { 
		super(parent, style);	
		GridLayout layout;
		GridData layoutData;
		
		errorHolderComposite.setLayout(new GridLayout(1,false));
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Kept out of the layout until an error is shown; subclasses flip exclude to show or hide
		// it.
		layoutData.exclude = true;
		errorHolderComposite.setLayoutData(layoutData);
		
		setLayout(new GridLayout());
		setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// LNIATA itself
		Group lniataGroup = new Group(this, SWT.NONE);
		// Five columns: fixed radio (1), its hint spanning 2, pooled radio (1) and its hint (1)
		// make row one; LNIATA label, text, hint, pool name label and text make row two.
		layout = new GridLayout(5, false);
		lniataGroup.setLayout(layout);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		lniataGroup.setLayoutData(layoutData);
		lniataGroup.setText(Messages.pref_lniata_group);
		
		Image hintImage = Activator.getDefault().getDisposableImage("images/hint.png");
		
				
		fixedTAButton = new Button(lniataGroup, SWT.RADIO);
		fixedTAButton.setText(Messages.pref_connection_fixed_ta);
		
		fixedTAButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT also fires widgetSelected for the radio being deselected, so both listeners
				// run on a switch and must yield the same state.
				setFixedTA(fixedTAButton.getSelection());
			}
		});

		fixedTAHint = new Label(lniataGroup, SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan=2; 
		fixedTAHint.setLayoutData(layoutData);
		fixedTAHint.setData("id", "connectionFixedTaHint");
		fixedTAHint.setImage(hintImage);
		fixedTAHint.setToolTipText(Messages.pref_connection_fixed_ta_hint);
		
		pooledTAButton = new Button(lniataGroup, SWT.RADIO);	
		layoutData = new GridData();
		layoutData.horizontalIndent = LNIATA_GROUP_HORIZONTAL_INDENT;
		pooledTAButton.setLayoutData(layoutData);
		pooledTAButton.setText(Messages.pref_connection_pooled_ta);
		
		pooledTAButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFixedTA(!pooledTAButton.getSelection());
				// LNIATA is validated only for fixed TA, so switching to pooled clears any error
				// shown for it.
				onCorrectPrefs(true);
			}
		});

		pooledTAHint = new Label(lniataGroup, SWT.NONE);
		pooledTAHint.setData("id", "connectionPooledTaHint");
		pooledTAHint.setImage(hintImage);
		pooledTAHint.setToolTipText(Messages.pref_connection_pooled_ta_hint);
		
		Label lniataLabel = new Label(lniataGroup, SWT.NONE);
		lniataLabel.setText(Messages.pref_connection_lniata);
	
		lniataText = new Text(lniataGroup, SWT.BORDER);
		lniataText.setData("id", "fixedLniata");

		
		
		// Matches the six characters required by LNIATA_VALID_REGEXP.
		lniataText.setTextLimit(6);
		GridData lniataData = new GridData();
		lniataData.widthHint = 75;
		lniataText.setLayoutData(lniataData);
		lniataText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The pattern accepts either case, so this only normalizes what is stored and what
				// stateChanged compares.
				lniataText.setText(lniataText.getText().toUpperCase());
			}
		});
		
		Label lniataHint = new Label(lniataGroup, SWT.NONE);
		lniataHint.setData("id", "connectionLniataHint");
		lniataHint.setImage(hintImage);
		lniataHint.setToolTipText(Messages.pref_connection_lniata_hint);
		
		poolNameLabel = new Label(lniataGroup, SWT.NONE);
		poolNameLabel.setText(Messages.pref_connection_pool_name);
		layoutData = new GridData();
		layoutData.horizontalIndent = LNIATA_GROUP_HORIZONTAL_INDENT;
		poolNameLabel.setLayoutData(layoutData);
		
		poolNameText = new Text(lniataGroup, SWT.BORDER);
		poolNameText.setData("id", "poolName");
		layoutData = new GridData();
		layoutData.widthHint = 75;
		poolNameText.setLayoutData(layoutData);
		poolNameText.setTextLimit(30);

		// connection part itself
		GridLayout connLayout = new GridLayout();
		connLayout.numColumns = 2;
		
		Group connGroup = new Group(this, SWT.NONE);
		connGroup.setLayout(connLayout);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		connGroup.setLayoutData(layoutData);
		connGroup.setText(Messages.pref_connection_group);

		privateConnButton = new Button(connGroup, SWT.RADIO);
		privateConnButton.setText(Messages.pref_connection_private);
		
		Label privateConnHint = new Label(connGroup, SWT.NONE);
		privateConnHint.setData("id", "connectionPrivateHint");
		privateConnHint.setImage(hintImage);
		privateConnHint.setToolTipText(Messages.pref_connection_private_hint);

		sslVPNConnButton = new Button(connGroup, SWT.RADIO);
		sslVPNConnButton.setText(Messages.pref_connection_scvpn);
		
		Label svpnConnHint = new Label(connGroup, SWT.NONE);
		svpnConnHint.setData("id", "sslVpnHint");
		svpnConnHint.setImage(hintImage);
		svpnConnHint.setToolTipText(Messages.pref_connection_sslvpn_hint);
		
		// lock connection type when the user config service does not allow overriding it
		overrideConnectionTypeProperties();		
	}
	
	/**
	 * Get current state of fixed TA selection
	 * @return is fixed TA is selected
	 */
	public boolean getFixedTaSelection(){
		return fixedTAButton.getSelection();
	}
	
	/**
	 * Get LNIATA code from GUI
	 * @return 6-hex code LNIATA
	 */
	public String getLniata() {
		return lniataText.getText();
	}
	
	/**
	 * Get pool name from GUI
	 * @return pool name
	 */
	public String getPoolName() {
		return poolNameText.getText();
	}
	
	/**
	 * Get state of SSL-VPN selection
	 * @return is SSL-VPN selected
	 */
	public boolean getSSLVPNConnSelection(){
		return sslVPNConnButton.getSelection();
	}
	
	/**
	 * Set TA type selection on GUI level and enable the matching fields.
	 * @param fixed shows is fixed TA used (otherwise pooled TA is used)
	 */
	public void setFixedTA(boolean fixed){
		// The fixed argument is used only in the first branch; the other two always force fixed
		// TA.
		if (isPooledTaAvailable()){
			if (!StickyLniataUtil.isStickyLniataPresent()){
				fixedTAButton.setSelection(fixed);
				lniataText.setEnabled(fixed);
				pooledTAButton.setSelection(!fixed);
				poolNameText.setEnabled(!fixed);
			}else{
				// The LNIATA field's enabled state is not touched here; the page disables it
				// through disableLniataField.
				poolNameText.setEnabled(false);
				fixedTAButton.setSelection(true);
				pooledTAButton.setEnabled(false);				
			}
		}else{
			fixedTAButton.setSelection(true);
			// hide everything unneccessary for pooled  TA
			hideControl(fixedTAButton);
			hideControl(fixedTAHint);
			hideControl(pooledTAButton);
			hideControl(pooledTAHint);
			hideControl(poolNameLabel);
			hideControl(poolNameText);
			lniataText.setEnabled(true);
		}
	}

	/**
	 * Hide control on the surface
	 * @param control provided to the control to hide
	 */
	private void hideControl(Control control) {
		GridData layoutData;
		layoutData = new GridData();
		// Exclude lets the grid reclaim the space, which hiding alone would leave as a gap. This
		// replaces any earlier layout data, indent included.
		layoutData.exclude=true;
		control.setVisible(false);
		control.setLayoutData(layoutData);
	}
	
	/**
	 * Check is current PCC eligible to use pooled TAs
	 * @return true if the PCC is unknown, not 4 characters long or the eligible PCC
	 */
	private boolean isPooledTaEligibleUser(){
		// Examples: null, "ABCDE" and "e6u1" give true; any other four-character PCC, such as
		// "AB12", gives false.
		IProfileService profile=Activator.getDefault().getProfileService();
		String pcc=profile.getPcc();
		if (pcc==null) return true;
		return (pcc.length()!=4)||POOLED_TA_ELIGIBLE_PCC.equalsIgnoreCase(pcc);
	}
	
	/**
	 * Is pooled TA available on GUI level
	 * @return false only in PROD environment for non-eligible users
	 */
	private boolean isPooledTaAvailable(){
		IProfileService profile=Activator.getDefault().getProfileService();
		// Outside PROD, pooled TA is available whatever the PCC.
		boolean prod=profile.getEposEnvironment()==IProfileService.EPOS_ENV_ENUM.PROD;
		if (prod&&!isPooledTaEligibleUser()) return false;
		return true;
	}
	
	/**
	 * Set LNIATA code on GUI level
	 * @param lniata LNIATA to show
	 */
	public void setLniata(String lniata) {
		lniataText.setText(lniata);
	}
	
	/**
	 * Set TA pool name on GUI level
	 * @param poolName new name of pool to use
	 */
	public void setPoolName(String poolName) {
		poolNameText.setText(poolName);
	}

	/**
	 * Set SSL-VPN connection on GUI level
	 * @param sslVPN is SSL-VPN used
	 */
	public void setSslVpnConnSelected(boolean sslVPN) {
		if (sslVPN) {
			// setSelection on an SWT radio does not clear its siblings, so both buttons are set
			// explicitly.
			sslVPNConnButton.setSelection(true);
			privateConnButton.setSelection(false);
		} else {
			sslVPNConnButton.setSelection(false);
			privateConnButton.setSelection(true);
		}
	}

	/**
	 * Store preferences from GUI to store.<br>
	 * The LNIATA is stored only if it is valid and no sticky LNIATA is present.
	 */
	public void storePreferences() {
		logger.fine("Storing preferences");
		IPreferenceStore store = getPreferenceStore();

		// LNIATA is stored only in fixed mode and the pool name only in pooled mode, so the
		// inactive mode keeps its last saved value.
		if (fixedTAButton.getSelection() && isLniataValid()) {
			// A sticky LNIATA is never written, so __lniata keeps the user's own value.
			if (!StickyLniataUtil.isStickyLniataPresent())
				store.setValue("__lniata", lniataText.getText());
		}
		if(pooledTAButton.getSelection()){
			store.setValue("__pool_name", poolNameText.getText());			
		}
		
		// TA and connection types are always written, even when the connection type buttons are
		// disabled.
		if(fixedTAButton.getSelection()){
			store.setValue("__ta_type", "__fixed_ta");			
		}else{
			store.setValue("__ta_type", "__pooled_ta");
		}
		if (sslVPNConnButton.getSelection()) {
			store.setValue("__conn_type", "__conn_type_sslvpn");
		} else {
			store.setValue("__conn_type", "__conn_type_private");
		}
	}

	// GUI - related methods with validation
	/**
	 * Validates LNIATA when fixed TA is selected.
	 * 
	 * @return is LNIATA valid
	 */
	protected boolean isLniataValid() {
		if (fixedTAButton.getSelection()) {
			boolean lniataIsValid = lniataText.getText().matches(LNIATA_VALID_REGEXP);
			return lniataIsValid;
		}
		// Pooled mode needs no LNIATA, so it never blocks saving.
		return true;
	}

	/**
	 * Process all actions if user if filled preferences incorrectly - puts
	 * error message to the window
	 */
	protected abstract void onErrorPrefs();
	
	/**
	 * Removes errors (remove from UI window, correct preference)
	 * 
	 * @param pageComplete 
	 */
	protected abstract void onCorrectPrefs(boolean pageComplete);

	public boolean setFocus() {
		return lniataText.setFocus();
	}
	
	/**
	 * Disables the connection type fields for editing when the connection type
	 * from the user config service is not overridable.
	 */
	private void overrideConnectionTypeProperties(){
		IConfigService config = Activator.getDefault().getConfigService();
		IConfigService.UserProperty userProperty = config.getUserProperty("__conn_type");
		// Only editing is locked here; PreferenceInitializer forces the stored value.
		if (!userProperty.isOverridable){
			privateConnButton.setEnabled(false);
			sslVPNConnButton.setEnabled(false);
		}
	}
	
	/**
	 * Disables LNIATA field. Used by ConnectionPreferencePage when a sticky
	 * LNIATA is present.
	 */
	public void disableLniataField(){
		lniataText.setEnabled(false);
	}

	public void uploadPreferences(){
		new ConnectionPreferencesManager().uploadPreferences();
	}
}
