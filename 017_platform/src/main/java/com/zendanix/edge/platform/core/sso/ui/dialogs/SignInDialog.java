/*
 * Shows an SWT/JFace sign-in dialog that collects agent ID, PCC and password, and optionally a
 * language, a new password, a one-time code and hidden affiliation values, then runs the sign-in
 * through the profile and REST services. createDialogArea builds the widgets in top-to-bottom
 * order, and create() then fills them from the saved preferences. okPressed validates the input on
 * the UI thread and hands the captured values to a background thread. That thread posts its widget
 * changes back through Display.asyncExec or syncExec: showError for failures, show2FAComponents
 * when a one-time code is needed, and closeDialog on success. setMode has to be called before
 * create() or open(), since both read the mode.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.common.basic.utils.FakeSessionUtils;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.errors.DialogErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.tiba.PerformanceMetricsContextsEnum;
import com.zendanix.edge.platform.core.nls.EdgeNLS;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.entity.NameValueParameter;
import com.zendanix.edge.platform.core.rest.entity.UrlEncodedFormEntity;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.Messages;
import com.zendanix.edge.platform.core.sso.prefs.ISignInPreferences;
import com.zendanix.edge.platform.core.sso.prefs.SignInPreferencesFactory;
import com.zendanix.edge.platform.core.sso.validators.AgentIdValidator;
import com.zendanix.edge.platform.core.sso.validators.PasswordValidator;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreTrayDialog;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Sign-in dialog. It allows user to provide the following information: - agent
 * ID - PCC - password
 */
@SuppressWarnings("restriction")
public class SignInDialog extends MySabreTrayDialog implements ISignInDialog {

	/**
	 * Language forced onto the profile when the fake-session branch of the sign-in thread
	 * succeeds, regardless of the language picked in the combo.
	 */
	private static final String DEFAULT_FAKE_SESSION_LANGUAGE = "EN";

	/**
	 * One logger shared by every instance, taken from the plug-in activator when the class is
	 * loaded.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Grey hint shown in the empty agent ID field; loadPreferences and the field's focus listener
	 * swap it in and out together with the text limit.
	 */
	private static final String AGENTID_HINT = Messages.dialog_agentid_hint;

	/**
	 * Grey hint for the empty PCC field, handled the same way as the agent ID hint.
	 */
	private static final String PCC_HINT = Messages.dialog_pcc_hint;

	/** Dialog width */
	private static final int SIGNIN_DIALOG_WIDTH = 350;

	/** Width of the dialog's text fields */
	private static final int DIALOG_TEXT_FIELD_WIDTH = 160;

	// limiting user input
	/* Max number of signs in agent id */
	private static final int AGENTID_LIMIT = 9;

	/* Max number of signs in password */
	private static final int PAZZWORD_LIMIT = 8;

	/* Max number of signs in MFA */
	private static final int MFA_LIMIT = 15;

	/* Max number of signs in PCC */
	private static final int PCC_LIMIT = 4;

	/* Mode of dialog - sign in, re sign in ot confirmation */
	private SignInDialogMode signInDialogMode = SignInDialogMode.SIGN_IN_MODE;

	/* Additional data for one of modes */
	private String modeData = "";

	/**
	 * When true before the dialog area is built, createDialogArea shows the fallback error title
	 * and solution text as soon as the dialog appears.
	 */
	protected boolean isFallbackDialog; // CHECKSTYLE IGNORE VisibilityModifier FOR 1 LINE

	/** Dialog's main composite */
	private Composite composite;

	/**
	 * Error panel at the top of the dialog; it starts excluded from the layout and is revealed by
	 * showErrors and hidden again by hideErrors at the start of each submit.
	 */
	private DialogErrorComposite errorArea;

	/** Agent ID text field */
	private Text userText;

	/**
	 * Label of the one-time code field; it is hidden until the sign-in thread reports that a code
	 * is required.
	 */
	private Label mfaLabel;

	/**
	 * One-time code input limited to MFA_LIMIT characters; okPressed treats it as required only
	 * while it is visible.
	 */
	private Text mfaText;

	/**
	 * Layout data of the code label; its exclude flag is toggled by show2FAComponents and
	 * hide2FAComponents so the hidden field takes no space.
	 */
	private GridData mfaGridData;

	/**
	 * Layout data of the code text field, toggled together with mfaGridData.
	 */
	private GridData mfaTextGridData;

	/* Temporary saved MFA token */
	private String mfaToken;

	/* Timestamp of the response to temporary password */
	private String timestamp;

	/** Password text field */
	private Text passwordText;

	/** Container for the new password fields */
	private Composite newPasswordComposite;

	/**
	 * New password field inside newPasswordComposite; once that composite is visible, its content
	 * alone decides whether OK is enabled.
	 */
	private Text newPasswordText;

	/**
	 * Confirmation field checked against the new password by PasswordValidator in okPressed.
	 */
	private Text newPasswordConfirmText;

	/**
	 * PCC field; a verify listener upper-cases it and strips whitespace as the user types, and it
	 * is disabled in confirm and re-sign-in modes.
	 */
	private Text pccText;

	/**
	 * Remember-me checkbox, read into the sign-in context on submit and ticked automatically when
	 * a last user was stored.
	 */
	private Button rememberButton;

	/**
	 * Link that setLinksEnabled toggles and that showError disables after connection errors; every
	 * use first checks it for null.
	 */
	private Link forgotButton;

	/**
	 * Warning label created by loadPreferences only when the preferences report changed connection
	 * settings.
	 */
	private Label connSettinsChangedLabel;

	/** Container for connection settings changed warning */
	private Composite connSettinsChangedContainer;

	/**
	 * This label and the ones below are part of the enable/restore cycle of enableDialogWidgets
	 * and setWidgetsToHistoryState.
	 */
	private Label userLabel;

	private Label passwordLabel;

	private Label newPasswordLabel;

	private Label newPasswordConfirmLabel;

	private Label pccLabel;

	/**
	 * Label announcing the environment chosen with the switch key; it exists only when switching
	 * is allowed.
	 */
	private Label switchLabel;

	/**
	 * Current progress bar; showSmoothProgressBar disposes it and replaces it with a new one, so
	 * other code must read the field again rather than keep a reference.
	 */
	private ProgressBar progress;

	/**
	 * Decided once in the constructor from configuration; it gates the key filters, the switch
	 * label and the affiliation fields.
	 */
	private boolean ableToSwitch = false;

	/**
	 * Display-wide key filter for the environment switch; close() removes it again.
	 */
	private Listener displayKeyListener;

	/**
	 * Display-wide key filter for the affiliation fields, registered and removed together with
	 * displayKeyListener.
	 */
	private Listener showAffiliationMockListener;

	/**
	 * Bit flags from the caller: bit 1 hides the remember-me box, bit 2 shows the language combo,
	 * bit 8 takes the language from the default locale.
	 */
	private int style;

	/**
	 * Language combo; it is null unless createLangCombo took its dropdown branch, so every use
	 * checks for null first.
	 */
	private Combo langCombo;

	/**
	 * Replaced by the branding service's list each time getSupportedLanguages runs.
	 */
	private List<String> supportedLanguages = new ArrayList<>();

	private Label langLabel;

	/** Affiliation mock fields */
	private Text affiliation;

	/**
	 * Container for the affiliation, region, language and country fields; it starts hidden and
	 * excluded, and F12 toggles it.
	 */
	private Composite affiliationComposite;

	private Text region;

	private Text language;

	private Text country;

	/**
	 * Replaced by a fresh context on every OK press and exposed to callers through
	 * getSignInContext once the dialog is done.
	 */
	private SignInContext signInContext;

	/**
	 * Base URL for the password change request, read from configuration on each reset; if the key
	 * is missing it keeps its previous value.
	 */
	private String passwordResetUrl;

	/**
	 * Link that opens the proxy settings; it is created only in sign-in mode, so it may be null.
	 */
	private Link proxySettingsLink;

	/* Current state (enabled/disabled) for dialog widgets */
	private static final String HISOTRY_STATE = "historyState";

	/* Delay after password reset property key */
	private static final String DELAY_AFTER_PAZZWORD_RESET_PROP_KEY = "delayAfterPasswordReset";

	/* Default value for delay after password reset in seconds */
	private static final int DELAY_AFTER_PAZZWORD_RESET = 15;

	/**
	 * Static, so it reflects whether any instance is currently open; open() and close() set it.
	 */
	private static boolean opened = false;

	/**
	 * Language code chosen in the combo or taken from the locale; it is null when neither
	 * createLangCombo branch ran, in which case okPressed leaves the default locale alone.
	 */
	private String selectedLanguage;

	/**
	 * One layout data object shared by the indeterminate and the smooth bar, so a replacement bar
	 * takes the same place in progressComposite.
	 */
	private GridData progressLayoutData;

	/** Main container for progress */
	private Composite progressComposite;

	/**
	 * Name of the active environment; switchEnvironment uses it to find the next entry and then
	 * stores the new name here.
	 */
	private String envName;

	/* Pass-code error message */
	private static final String TEMPORARY_PAZZWORD_EXPIRED_ERROR = "passresp_failed_passnotestabd";

	/**
	 * Flag informs if a password has been changed: command 3 passwd has been
	 * executed successfully
	 */
	private boolean passwordChanged = false;

	/**
	 * Receives the style flags described on the style field; no widgets exist yet at this point,
	 * only the settings that later steps read.
	 */
	public SignInDialog(Shell parentShell, int style) {
		super(parentShell);
		this.style = style;

		// Defaults to true, so a missing configuration key leaves environment switching enabled.
		boolean ableToSwitchFromConfig = true;
		try {
			getInstrumentationHandler().handleEvent(EventTypes.SIGN_IN_DIALOG_OPENED, null,
					SignInDialog.class.getName());
			IConfigService configService = getConfigService();
			// If this key is missing, the exception skips the envName read as well, and envName
			// stays null.
			ableToSwitchFromConfig = configService.getLocalPropertyAsBoolean("f11",
					"com.zendanix.edge.platform.core.sso");
			envName = configService.getLocalProperty("envName", "com.zendanix.edge.platform.core.config");
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Single Sign On environment switch variable not found");
		}
		// Only when enabled in configuration
		if (ableToSwitchFromConfig) {
			ableToSwitch = true;
		} else {
			ableToSwitch = false;
		}
		// Gives getSignInContext a non-null value even when the dialog is cancelled before any
		// submit.
		signInContext = new SignInContext();
		logger.info("Sign in dialog requested and created");
	}

	/**
	 * Getter for the configuration service
	 * 
	 * @return ConfigService
	 */
	protected IConfigService getConfigService() {
		return Activator.getDefault().getConfigService();
	}

	/**
	 * Getter for {@link IBAInstrumenationEventHandler}
	 * 
	 * @return IBAInstrumenationEventHandler
	 */
	protected IBAInstrumenationEventHandler getInstrumentationHandler() {
		return Activator.getDefault().getBAInstrumentationEventHandler();
	}

	@Override
	protected void setButtonLayoutData(Button button) {
		// Button width hint is at least 61 dialog units, plus some space on
		// each side of the button's text.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// For example, if 61 DLUs convert to 92 pixels and the button text needs 70, the width
		// hint becomes 92 + 18 = 110.
		int widthHint = convertHorizontalDLUsToPixels(61);
		Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x) + 18;
		button.setLayoutData(data);
	}

	@Override
	public int open() {
		// In re-sign-in mode the current session is signed out and the calling thread waits two
		// seconds before the dialog opens.
		if (signInDialogMode == SignInDialogMode.RESIGN_IN_MODE) {
			IProfileService profileService = Activator.getDefault().getProfileService();
			// before new session sign out from last
			profileService.signOut();
			guardForTrueExpire();
		}
		// The static flag is set before super.open(), which blocks until the dialog closes if it
		// is modal.
		setOpened(true);
		return super.open();
	}

	@Override
	public boolean close() {
		// The listeners exist only when ableToSwitch is true and configureShell has run; removing
		// them is needed because display filters outlive the shell.
		if (ableToSwitch && displayKeyListener != null && Display.getCurrent() != null) {
			Display.getCurrent().removeFilter(SWT.KeyDown, displayKeyListener);
			Display.getCurrent().removeFilter(SWT.KeyDown, showAffiliationMockListener);
		}
		// Cleared before super.close() so isOpened() already reports false while the shell is
		// being disposed.
		setOpened(false);
		return super.close();
	}

	/**
	 * Blocks the calling thread for two seconds; an interrupt ends the wait early and is only
	 * logged.
	 */
	private void guardForTrueExpire() {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
			logger.severe("Problem during wait for true expire", ex);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setBackgroundMode(SWT.INHERIT_NONE);
		newShell.setText(Messages.dialog_title);
		if (ableToSwitch) {
			// Display filters receive key events for every shell of the display while registered.
			// They are removed when the dialog closes.
			displayKeyListener = new Listener() {

				public void handleEvent(Event event) {
					// F11 or Command + 0
					if (event.keyCode == SWT.F11
							|| (event.stateMask == SWT.COMMAND && event.keyCode == '0')) {
						switchEnvironment();
					}
				}
			};
			showAffiliationMockListener = new Listener() {

				public void handleEvent(Event event) {
					// F12
					if (event.keyCode == SWT.F12) {
						switchAffiliationMock();
					}
				}
			};
			Display.getCurrent().addFilter(SWT.KeyDown, displayKeyListener);
			Display.getCurrent().addFilter(SWT.KeyDown, showAffiliationMockListener);
		}
		super.configureShell(newShell);
		newShell.setImage(Activator.getDefault().getBrandingService().getImage("top_left_icon"));
	}

	/**
	 * Toggles the affiliation fields. Hiding them also clears affiliation, region and country, so
	 * okPressed then passes empty strings and the profile values are left unchanged. The read-only
	 * language field keeps its value. The exclude flag follows visibility so the hidden composite
	 * takes no space, and the shell is packed again to fit.
	 */
	private void switchAffiliationMock() {
		if (affiliationComposite.isVisible()) {
			affiliationComposite.setVisible(false);
			((GridData) affiliationComposite.getLayoutData()).exclude = true;
			affiliation.setText("");
			region.setText("");
			country.setText("");
		} else {
			affiliationComposite.setVisible(true);
			((GridData) affiliationComposite.getLayoutData()).exclude = false;
		}
		composite.layout(true, true);
		getShell().redraw();
		getShell().pack();
	}

	/**
	 * Tags the OK button with an "id" data value, as the other widgets are tagged, so it can be
	 * looked up by that key.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setData("id", "okButton");
		return buttonBar;
	}

	/**
	 * Creates dialog's composite. It creates all it's subcomponents.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Every child below is added to one single-column grid, so the order of the create calls
		// is the top-to-bottom order on screen.
		Composite area = (Composite) super.createDialogArea(parent);
		composite = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.widthHint = SIGNIN_DIALOG_WIDTH;
		composite.setLayoutData(layoutData);

		// Setup error composite
		errorArea = new DialogErrorComposite(composite);
		// This layout data is replaced a few lines later by errorLayoutData; both exclude the
		// panel, so it starts hidden.
		GridData erData = new GridData(GridData.FILL_HORIZONTAL);
		erData.exclude = true;
		errorArea.setLayoutData(erData);
		errorArea.setDialog(composite);
		GridData errorLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		errorLayoutData.exclude = true;
		errorArea.setLayoutData(errorLayoutData);
		// If we show Slap fallback error message - we do it now
		if (isFallbackDialog) {
			errorArea.setSolutionText(Messages.dialog_errors_error_slap_fallback_message);
			errorArea.setErrorText(Messages.dialog_errors_error_slap_fallback_title);
			errorArea.showErrors();

		}
		// Re-sign-in mode adds an explanatory label above the fields, with a larger top indent.
		if (signInDialogMode == SignInDialogMode.RESIGN_IN_MODE) {
			GridData gridData = createLabelGridData();
			gridData.verticalIndent = 15;

			Label additionalLabel = new Label(composite, SWT.LEFT);
			additionalLabel.setText(Messages.resign_in_label_text);
			additionalLabel.setLayoutData(gridData);
		}

		// The language combo comes first, then agent ID, password with its hidden new-password
		// block, PCC, and the hidden one-time code field.
		createLangCombo(parent);

		createAgentIdContent(parent);
		createPasswordContent(parent);
		createPccContent(parent);
		create2FaContent(parent);

		// checking if OK button is enabled
		ModifyListener listener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				updateButton();
			}
		};
		/*
		 * modifyText is too late. There trimmed and capitalized text is
		 * already visible by user.
		 */
		VerifyListener verifyListener = new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				if (e.text != null) {
					// For example, typing " ab c" into the agent ID field inserts "ABC" instead.
					e.text = correctUserInput(e.text);
				}
			}
		};
		createRememberMeButton();
		createProxySettingsLink();

		// The switch label and affiliation fields exist only when switching is enabled; the F12
		// filter is registered under the same condition, so it never finds them missing.
		if (ableToSwitch) {
			createSwitchContent();
			createAffiliationContent();
		}

		createProgressBar();

		createConnSettingsChangedWarning();

		GridData sepGD = new GridData(SWT.FILL, SWT.TOP, true, false);
		sepGD.verticalIndent = 5;
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(sepGD);
		// In sign-in mode subclasses may prefill fields through attachHelperData. The other modes
		// copy the original agent ID and PCC from the profile and lock them, so only the password
		// can change.
		if (signInDialogMode != SignInDialogMode.RESIGN_IN_MODE && signInDialogMode != SignInDialogMode.CONFIRM_MODE) {
			attachHelperData();
		} else {
			IProfileService profile = Activator.getDefault().getProfileService();
			// protection to not allow to change Agent-ID when resign in		
			userText.setText(profile.getOriginalAgentId());
			pccText.setText(profile.getOriginalPcc());
			userText.setEnabled(false);
			pccText.setEnabled(false);
			getShell().setText(Messages.pmt_dialog_title);
			
		}
		// The listeners are attached after any prefill above, so that setText does not trigger
		// updateButton before the OK button exists; create() calls updateButton once the dialog is
		// built.
		userText.addModifyListener(listener);
		userText.addVerifyListener(verifyListener);
		pccText.addModifyListener(listener);
		pccText.addVerifyListener(verifyListener);
		passwordText.addModifyListener(listener);
		newPasswordText.addModifyListener(listener);

		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Empty hook for subclasses to attach user data.
	 */
	protected void attachHelperData() {
	}

	/**
	 * Getter of the agent ID {@link Text}
	 * 
	 * @return agent ID text field
	 */
	protected Text getUserText() {
		return userText;
	}

	/**
	 * Getter of the password {@link Text}
	 * 
	 * @return password text field
	 */
	protected Text getPasswordText() {
		return passwordText;
	}

	/**
	 * Getter of the PCC {@link Text}
	 * 
	 * @return PCC text field
	 */
	protected Text getPccText() {
		return pccText;
	}

	/**
	 * Adds "Remember me" checkbox and label.
	 */
	private void createRememberMeButton() {
		// Bit 1 of the style, or any mode other than sign-in, hides the checkbox and removes it
		// from the layout, though it still exists and is read on submit.
		rememberButton = new Button(composite, SWT.CHECK);
		rememberButton.setText(Messages.dialog_remember);
		rememberButton.setLayoutData(createLabelGridData());
		if ((style & 1) != 0) {
			rememberButton.setVisible(false);
			((GridData) rememberButton.getLayoutData()).exclude = true;
		} else if (signInDialogMode != SignInDialogMode.SIGN_IN_MODE) {
			rememberButton.setVisible(false);
			((GridData) rememberButton.getLayoutData()).exclude = true;
		}
		rememberButton.setData("id", "rememberButton");
	}

	/**
	 * Renders affiliation input fields
	 */
	private void createAffiliationContent() {
		// Two equal columns pair each caption with its field.
		affiliationComposite = new Composite(composite, SWT.NONE);
		affiliationComposite.setLayout(new GridLayout(2, true));
		// Initially hidden
		affiliationComposite.setVisible(false);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.exclude = true;
		affiliationComposite.setLayoutData(data);

		Label affiliationLabel = new Label(affiliationComposite, SWT.NONE);
		affiliationLabel.setText("Affiliation");
		affiliation = new Text(affiliationComposite, SWT.BORDER);
		Label regionLabel = new Label(affiliationComposite, SWT.NONE);
		regionLabel.setText("Region");
		region = new Text(affiliationComposite, SWT.BORDER);
		Label languageLabel = new Label(affiliationComposite, SWT.NONE);
		languageLabel.setText("Language");
		language = new Text(affiliationComposite, SWT.BORDER | SWT.READ_ONLY);
		// The language field is read-only and shows the platform locale in upper case; it is not
		// read on submit.
		language.setText(Platform.getNL().toUpperCase());
		Label countryLabel = new Label(affiliationComposite, SWT.NONE);
		countryLabel.setText("Country");
		country = new Text(affiliationComposite, SWT.BORDER);
	}

	/**
	 * Creates language combo, unless the language is taken from the default
	 * locale when run directly from the installer
	 * 
	 * @param parent
	 */
	private void createLangCombo(Composite parent) {

		// Three cases. Bit 8 takes the default JVM locale without showing a combo. Bit 2, or a
		// single-executable run with no language set, shows the combo. Otherwise nothing is
		// created, and selectedLanguage stays null.
		if (isRunDirectlyFromInstaller()) {
			String platformNl = Locale.getDefault().toString();
			selectedLanguage = platformNl;
			Activator.getDefault().getProfileService().setLanguage(platformNl);
		} else if (isShowLanguageDropdownStyle() || isSingleExeWithoutSetLanguage()) {
			// Holds the codes whose display names were found, in the same order as the combo
			// items, so a selection index maps straight to a code.
			final List<String> loginLanguages = new ArrayList<>();
			langLabel = new Label(composite, SWT.CENTER);
			langLabel.setText(Messages.dialog_language);
			langLabel.setFont(parent.getFont());
			langLabel.setLayoutData(createLabelGridData());

			langCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			langCombo.setLayoutData(createComboGridData());
			langCombo.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The combo index is valid for loginLanguages because only languages that got
					// an item were added to that list.
					selectedLanguage = loginLanguages.get(((Combo) e.getSource()).getSelectionIndex());
					Activator.getDefault().getProfileService().setLanguage(selectedLanguage);
				}
			});
			for (String element : getSupportedLanguages()) {
				try {
					// The display name is read by reflection from a static Messages field called
					// "general_language_" plus the code; if the field is missing, the language is
					// logged and skipped, and neither list gets an entry.
					langCombo.add((String) Messages.class.getField("general_language_" + element).get(Messages.class));
					loginLanguages.add(element);
				} catch (SecurityException e) {
					logger.severe("Cannot get message/icon", e);
				} catch (NoSuchFieldException e) {
					logger.severe("Cannot get message/icon", e);
				} catch (IllegalArgumentException e) {
					logger.severe("Cannot get message/icon", e);
				} catch (IllegalAccessException e) {
					logger.severe("Cannot get message/icon", e);
				}
			}
			langCombo.setVisibleItemCount(loginLanguages.size());
			selectedLanguage = getDefaultLanguage();
			// The index is chosen from the OS locale, the configured default and the first entry,
			// in that order of preference; see getDefaultLangIndex.
			int index = getDefaultLangIndex(loginLanguages, Locale.getDefault().toString(), selectedLanguage);
			langCombo.select(index);
			// Overwrites the configured default with the code actually selected, so the profile
			// gets a code that is really in the list.
			selectedLanguage = loginLanguages.get(index);
			Activator.getDefault().getProfileService().setLanguage(selectedLanguage);
		}
	}

	/**
	 * True only for a single-executable run in which no language has been set yet.
	 */
	private boolean isSingleExeWithoutSetLanguage() {
		if (EdgeMode.isSingleExe() && !EdgeMode.isLanguageSet()) {
			return true;
		}

		return false;
	}

	private boolean isShowLanguageDropdownStyle() {
		if ((style & 2) != 0) {
			return true;
		}

		return false;
	}

	private boolean isRunDirectlyFromInstaller() {
		if ((style & 8) != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Get index of language selected in combo (in sequence by currently OS
	 * language or default language)
	 * 
	 * @param langs
	 *            - list of language lowerCasedName
	 * @return
	 */
	protected static int getDefaultLangIndex(List<String> langs, String platformNl, String defaultNl) {
		int index = -1;
		int defaultIndex = 0;

		// Cutting to five characters turns a locale such as "en_US_POSIX" into "en_US" before it
		// is compared.
		if (platformNl != null && platformNl.length() > 5) {
			platformNl = platformNl.substring(0, 5);
		}

		for (int i = 0; i < langs.size(); i++) {
			// When several entries match, the last one wins, because the loop does not stop. An
			// entry that matches the platform locale is never recorded as the default index,
			// because of the else-if.
			if (langs.get(i).equalsIgnoreCase(platformNl)) {
				index = i;
			} else if (langs.get(i).equalsIgnoreCase(defaultNl)) {
				defaultIndex = i;
			}
		}

		// search for matching language part if country part is unsupported
		if (index < 0 && platformNl != null && platformNl.contains("_")) {
			platformNl = platformNl.split("_")[0];
			for (int i = 0; i < langs.size(); i++) {
				if (langs.get(i).equalsIgnoreCase(platformNl)) {
					index = i;
				}
			}
		}

		if (index < 0) {
			index = defaultIndex;
		}

		return index;
	}

	/* Adds link to open proxy settings window */
	private void createProxySettingsLink() {
		// Link is only created in sign-in mode
		if (signInDialogMode == SignInDialogMode.SIGN_IN_MODE) {
			proxySettingsLink = new Link(composite, SWT.NONE);
			proxySettingsLink.setData("id", "proxySettingsLink");
			proxySettingsLink.setText("<a>" + Messages.adjust_proxy_settings + "</a>");
			proxySettingsLink.setLayoutData(createLabelGridData());
			proxySettingsLink.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					showProxySettingsDialog(false);
				}
			});
		}

	}

	/**
	 * The REST service opens the proxy dialog; true asks for proxy credentials. The returned
	 * status is what checkProxySettingsInitialized passes back to okPressed.
	 */
	private boolean showProxySettingsDialog(boolean proxyAuthentication) {
		IRestService rest = Activator.getDefault().getRestService();
		boolean status = rest.executeProxySettingsProvider(proxyAuthentication);
		logger.info("status returned from proxy setting dialog: " + status);
		return status;
	}

	/**
	 * Creates container for connection settings changed warning - it is
	 * initially hidden. If connection settings has changed, we will put there
	 * warning label with info.
	 * 
	 */
	private void createConnSettingsChangedWarning() {
		// Created empty and excluded; loadPreferences fills and shows it only when the stored
		// preferences say the connection settings changed.
		connSettinsChangedContainer = new Composite(composite, SWT.NONE);
		connSettinsChangedContainer.setVisible(false);
		connSettinsChangedContainer.setLayout(new FillLayout());
		GridData gd = createLabelGridData();
		gd.exclude = true;
		connSettinsChangedContainer.setLayoutData(gd);
	}

	private void createProgressBar() {
		progressLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		progressLayoutData.verticalIndent = 5;

		// The wrapper composite keeps its place in the main grid while the bar inside it is
		// disposed and recreated.
		progressComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 18;
		progressComposite.setLayout(layout);
		GridData progressCompositeLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		progressComposite.setLayoutData(progressCompositeLayoutData);

		createIndeterminateProgressBar();
	}

	private void createIndeterminateProgressBar() {
		progress = new ProgressBar(progressComposite, SWT.INDETERMINATE);
		progress.setLayoutData(progressLayoutData);
		progress.setVisible(false);
	}

	private void createSmoothProgressBar(int maximum) {
		progress = new ProgressBar(progressComposite, SWT.SMOOTH);
		progress.setLayoutData(progressLayoutData);
		progress.setMaximum(maximum);
		progress.setVisible(false);
	}

	/**
	 * syncExec makes the calling sign-in thread wait until the new bar exists and is assigned to
	 * progress; displayDelayProgressBar reads that field right afterwards.
	 */
	private void showSmoothProgressBar(final int maximum) {
		getShell().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				if (progress != null && !progress.isDisposed()) {
					progress.dispose();
				}
				createSmoothProgressBar(maximum);
				progress.setVisible(true);
				progressComposite.layout();
				composite.layout();
			}
		});
	}

	private void hideProgress() {
		// Runs later on the UI thread and hides whichever bar progress points to at that time.
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				progress.setVisible(false);
				composite.layout();
			}
		});
	}

	private void createAgentIdContent(Composite parent) {
		GridData agentGrid = createLabelGridData();
		// The extra top indent separates the first input field from the controls above it.
		agentGrid.verticalIndent = 15;

		this.userLabel = new Label(composite, SWT.CENTER);
		this.userLabel.setText(Messages.dialog_agentid);
		this.userLabel.setFont(parent.getFont());
		this.userLabel.setLayoutData(agentGrid);
		this.userLabel.setData("id", "agentId");

		userText = new Text(composite, SWT.BORDER);
		userText.setLayoutData(createTextGridData());
		userText.setFont(parent.getFont());
		userText.setData("id", "userText");

	}

	/**
	 * Builds the one-time code label and field already hidden and excluded, so they take no space
	 * until show2FAComponents reveals them.
	 */
	private void create2FaContent(Composite parent) {
		mfaGridData = createLabelGridData();
		mfaGridData.verticalIndent = 15;
		mfaLabel = new Label(composite, SWT.CENTER);
		mfaLabel.setText(Messages.label_mfa);
		mfaLabel.setFont(parent.getFont());
		mfaLabel.setLayoutData(mfaGridData);
		mfaLabel.setVisible(false);
		mfaLabel.setData("id", "mfa_token");

		mfaTextGridData = createTextGridData();
		mfaText = new Text(composite, SWT.BORDER);
		mfaText.setLayoutData(mfaTextGridData);
		mfaText.setFont(parent.getFont());
		mfaText.setVisible(false);
		mfaText.setData("id", "mfa_token_value");
		mfaText.setTextLimit(MFA_LIMIT);
		mfaGridData.exclude = true;
		mfaTextGridData.exclude = true;
	}

	private void createPasswordContent(Composite parent) {
		this.passwordLabel = new Label(composite, SWT.NONE);
		this.passwordLabel.setText(Messages.dialog_password);
		this.passwordLabel.setFont(parent.getFont());
		this.passwordLabel.setLayoutData(createLabelGridData());

		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		passwordText.setData("id", "passwordText");
		passwordText.setLayoutData(createTextGridData());
		passwordText.setFont(parent.getFont());
		// password limit
		passwordText.setTextLimit(PAZZWORD_LIMIT);

		// The new-password block starts excluded and invisible; showError reveals it only for a
		// PASSWORD_EXPIRED result.
		GridData layoutData = new GridData();
		layoutData.exclude = true;
		newPasswordComposite = new Composite(composite, SWT.NONE);
		newPasswordComposite.setLayout(createNewPasswordGridLayout());
		newPasswordComposite.setLayoutData(layoutData);
		newPasswordComposite.setVisible(false);

		this.newPasswordLabel = new Label(newPasswordComposite, SWT.NONE);
		this.newPasswordLabel.setText(Messages.dialog_newpassword);
		this.newPasswordLabel.setFont(parent.getFont());
		this.newPasswordLabel.setLayoutData(createLabelGridData());

		// The confirm label wraps inside a fixed 150-pixel width and shares the two-column grid
		// with the new-password label above the two fields.
		this.newPasswordConfirmLabel = new Label(newPasswordComposite, SWT.WRAP);
		this.newPasswordConfirmLabel.setText(Messages.dialog_confirmpassword);
		this.newPasswordConfirmLabel.setFont(parent.getFont());
		GridData data = createLabelGridData();
		data.widthHint = 150;
		this.newPasswordConfirmLabel.setLayoutData(data);

		newPasswordText = new Text(newPasswordComposite, SWT.BORDER | SWT.PASSWORD);
		newPasswordText.setData("id", "newPasswordText");
		newPasswordText.setLayoutData(createTextGridData());
		newPasswordText.setFont(parent.getFont());
		// password limit
		newPasswordText.setTextLimit(PAZZWORD_LIMIT);

		newPasswordConfirmText = new Text(newPasswordComposite, SWT.BORDER | SWT.PASSWORD);
		newPasswordConfirmText.setData("id", "newPasswordConfirmText");
		newPasswordConfirmText.setLayoutData(createTextGridData());
		newPasswordConfirmText.setFont(parent.getFont());
		// password limit
		newPasswordConfirmText.setTextLimit(PAZZWORD_LIMIT);
	}

	private Layout createNewPasswordGridLayout() {
		GridLayout layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		return layout;
	}

	private void createPccContent(Composite parent) {
		this.pccLabel = new Label(composite, SWT.NONE);
		this.pccLabel.setText(Messages.dialog_pcc);
		this.pccLabel.setFont(parent.getFont());
		this.pccLabel.setLayoutData(createLabelGridData());

		pccText = new Text(composite, SWT.BORDER);
		pccText.setLayoutData(createTextGridData());
		pccText.setFont(parent.getFont());
		pccText.setData("id", "pccText");
	}

	/**
	 * Drops every whitespace character and upper-cases the rest, one character at a time. A null
	 * input gives an empty string.
	 */
	private String correctUserInput(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (!Character.isWhitespace(c)) {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Label displayed in test mode
	 */
	private void createSwitchContent() {
		// The colour comes from the display's system colour table, and the banner font makes the
		// switch notice stand out; it stays hidden until the first switch.
		switchLabel = new Label(composite, SWT.NONE);
		switchLabel.setForeground(Display.getCurrent().getSystemColor(36));
		switchLabel.setFont(JFaceResources.getBannerFont());
		switchLabel.setLayoutData(createLabelGridData());
		switchLabel.setVisible(false);
	}

	/**
	 * Creates text grid data
	 * 
	 * @return
	 */
	private GridData createTextGridData() {
		// Text fields get a fixed 160-pixel width and an 18-pixel left indent, which lines them up
		// under their labels' 20-pixel indent.
		GridData gd = new GridData();
		gd.widthHint = DIALOG_TEXT_FIELD_WIDTH;
		gd.horizontalIndent = 18;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalIndent = 5;
		return gd;
	}

	/**
	 * Creates label grid data
	 * 
	 * @return
	 */
	private GridData createLabelGridData() {
		GridData gd = new GridData();
		// because of wrapping having label next to text gives better view
		gd.horizontalIndent = 20;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalIndent = 10;
		return gd;
	}

	/**
	 * Create combo grid data
	 * 
	 * @return
	 */
	private GridData createComboGridData() {
		GridData gd = new GridData();
		// The combo is 55 pixels narrower than the text fields: 160 - 55 = 105.
		gd.widthHint = DIALOG_TEXT_FIELD_WIDTH - 55;
		gd.horizontalIndent = 18;
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.verticalIndent = 5;
		return gd;
	}

	@Override
	public void updateButtons() {
		// The OK label is set after the superclass update, so confirm mode always shows the
		// password confirmation text and every other mode shows the plain OK text.
		super.updateButtons();
		if (signInDialogMode == SignInDialogMode.CONFIRM_MODE) {
			getButton(IDialogConstants.OK_ID).setText(Messages.dialog_button_password_ok);
		} else {
			getButton(IDialogConstants.OK_ID).setText(Messages.dialog_button_ok);
		}
	}

	/**
	 * Submits user data.
	 */
	@Override
	protected void okPressed() {
		// The press time is logged and stored in the configuration service before any validation,
		// so it is recorded even when the submit is rejected.
		long okPressedTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm:ss:SS aaa");
		logger.info("SignInDialog okPressed time " + sdf.format(new Date(okPressedTime)));

		IConfigService configService = getConfigService();
		configService.setOkPressedTime(okPressedTime);
		Activator.getDefault().getPerformenceService()
				.registerTime(PerformanceMetricsContextsEnum.SIGNIN_DIALOG_CLOSED, true, System.currentTimeMillis());
		final IProfileService profile = Activator.getDefault().getProfileService();
		// The typed agent ID and PCC are written to the profile as both the original and the
		// current values before validation runs.
		final String agentId = userText.getText();
		profile.setOriginalAgentId(agentId);
		profile.setAgentId(agentId);
		final String pcc = pccText.getText();
		profile.setOriginalPcc(pcc);
		profile.setPcc(pcc);
		
		getInstrumentationHandler().handleEvent(EventTypes.SUBMIT_BUTTON_CLICKED, getSubmitButtonClickedParams(),
				SignInDialog.class.getName());
		// Hiding errors at the start clears the result of the previous attempt; each check below
		// shows its own error and returns without starting a thread.
		errorArea.hideErrors();
		if (!validateSabreID()) {
			return;
		}
		if ("".equals(passwordText.getText())) {
			errorArea.addErrorField(passwordText);
			errorArea.setErrorText(Messages.dialog_errors_invalid_password_title);
			errorArea.setSolutionText(Messages.dialog_errors_invalid_password_message);
			errorArea.showErrors();
			selectPassword();
			setLinksEnabled(true);
			return;
		}
		// A visible new-password block means the previous attempt reported an expired password, so
		// the old, new and confirmed passwords are validated together.
		if (newPasswordComposite.isVisible()) {
			PasswordValidator validator = new PasswordValidator();
			String password = passwordText.getText();
			String newPassword = newPasswordText.getText();
			String confirmPassword = newPasswordConfirmText.getText();
			List<String> errors = validator.validate(password, newPassword, confirmPassword);
			if (errors != null && errors.size() > 0) {
				errorArea.addErrorField(newPasswordText);
				errorArea.setErrorText(Messages.dialog_errors_invalid_password_title);
				errorArea.setSolutionsList(errors);
				errorArea.showErrors();
				setLinksEnabled(true);
				return;
			}
		}

		// The one-time code is required only after the sign-in thread has revealed the MFA field.
		if (mfaText.isVisible() && "".equals(mfaText.getText())) {
			errorArea.addErrorField(mfaText);
			errorArea.setErrorText(Messages.dialog_errors_mfa_error_title);
			errorArea.setSolutionText(Messages.dialog_errors_missing_mfa_token_message);
			errorArea.showErrors();
			selectMfaText();
			return;
		}

		// If proxy authentication is enabled but no proxy password is stored, the proxy dialog
		// opens; a false status stops the submit.
		if (!checkProxySettingsInitialized()) {
			// Dialog was canceled
			return;
		}

		// All widget values are read here on the UI thread and passed as finals, because SWT
		// widgets cannot be accessed from the background thread started below.
		final String password = passwordText.getText();
		final String newPassword = newPasswordText.getText();
		final String aff = affiliation != null ? affiliation.getText() : "";
		final String reg = region != null ? region.getText() : "";
		final String coun = country != null ? country.getText() : "";

		// The current enabled state of each widget is saved before disabling it, and showError
		// restores those states after a failure.
		enableDialogWidgets(false);
		setLinksEnabled(false);

		signInContext = new SignInContext();
		signInContext.setConnectionSettingsChanged(false);
		signInContext.setPcc(pccText.getText());
		signInContext.setUser(userText.getText());
		signInContext.setRememberMeSelected(rememberButton.getSelection());
		signInContext.setLanguage(selectedLanguage);
		signInContext.setSignInDialogMode(signInDialogMode);
		signInContext.setOtp(mfaText.getText());
		// The token and timestamp come from the previous attempt, which lets a one-time code or a
		// password reset continue the same exchange.
		signInContext.setMfaToken(mfaToken);
		signInContext.setTimestamp(timestamp);

		// For example, a selected "pt_BR" gives Locale("pt", "BR") as the new JVM default. The
		// check compares only the current language part, so a combined code like this is applied
		// again on each submit.
		if (selectedLanguage != null && !Locale.getDefault().getLanguage().equals(selectedLanguage)) {
			Locale.setDefault(createLocale(selectedLanguage));
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				IProfileService.SIGN_IN_ENUM returnValue = null;
				String expiredPasswordError = null;
				// Confirm mode only authenticates. A non-blank new password that has not yet been
				// applied changes the password first. An enabled fake session skips the server
				// call. Otherwise a normal sign-in runs.
				if (signInDialogMode == SignInDialogMode.CONFIRM_MODE) {
					returnValue = profile.authenticate(signInContext, password.toCharArray());
				} else if (newPassword.trim().length() > 0 && !passwordChanged) {
					try {
						resetPassword(password, newPassword);
					} catch (RestException re) {
						// A 403 whose message carries the temporary-password error code is
						// reported on its own. Other REST failures are classed as connection
						// problems or as password-change errors, and for the latter the message is
						// kept for parsing.
						if (isTemporaryPasswordExpired(re)) {
							returnValue = SIGN_IN_ENUM.TEMORARY_PASSWORD_EXPIRED;
						} else {
							if (isConnectionFailed(re.getCause())) {
								returnValue = SIGN_IN_ENUM.CONNECTION_PROBLEMS;
							} else {
								expiredPasswordError = re.getMessage();
								returnValue = SIGN_IN_ENUM.PASSWORD_EXPIRED;
							}
						}
					}
					// actual password reset has been successful
					if (returnValue == null) {
						// This flag makes a later retry skip the change request even if the
						// new-password field still holds text.
						passwordChanged = true;
						/* we don't want to send an old mfa token */
						signInContext.setMfaToken(null);
						// After a successful change, the sign-in uses the new password.
						returnValue = profile.signIn(signInContext, newPassword.toCharArray());
					}
				} else if (FakeSessionUtils.isRedAppFakeSessionEnabled()) {
					FakeSessionUtils.setSabreFakeSession(true);
					profile.setLanguage(DEFAULT_FAKE_SESSION_LANGUAGE);
					profile.setAgentId(agentId);
					profile.setPcc(pcc);
					profile.setSignedIn(true);
					returnValue = SIGN_IN_ENUM.OK;
				} else {
					returnValue = profile.signIn(signInContext, password.toCharArray());
				}
				// The timestamp from the context is kept for the next attempt, whatever the
				// result.
				timestamp = signInContext.getTimestamp();
				if (returnValue == SIGN_IN_ENUM.MFA_REQUIRED) {
					// The token returned with the MFA request is kept so the next submit sends it
					// back together with the code.
					mfaToken = signInContext.getMfaToken();
					// MFA required - should show 2FA fields
					getShell().getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							show2FAComponents();
							composite.layout(true, true);
							getShell().redraw();
							getShell().pack();
						}
					});
				} else if (returnValue == SIGN_IN_ENUM.MFA_INVALID_OTP
						|| returnValue == SIGN_IN_ENUM.MFA_TOKEN_EXPIRED
						|| returnValue == SIGN_IN_ENUM.MFA_OTHER_ERROR) {
					// A failed one-time code drops the stored token, so the next attempt starts
					// the MFA exchange again.
					mfaToken = null;
					showError(returnValue, null, null);
				} else if (returnValue == SIGN_IN_ENUM.OK || returnValue == SIGN_IN_ENUM.ALREADY_SIGNED_IN) {
					// Non-empty affiliation values are copied to the profile only after a
					// successful sign-in.
					if (!"".equals(aff)) {
						profile.setAffiliation(aff);
					}
					if (!"".equals(reg)) {
						profile.setRegion(reg);
					}
					if (!"".equals(coun)) {
						profile.setCountry(coun);
					}
					Activator.getDefault().getPerformenceService()
							.registerTime(PerformanceMetricsContextsEnum.SIGNIN_COMPLETE, true,
									System.currentTimeMillis());
					closeDialog();

				} else {
					if (expiredPasswordError == null) {
						showError(returnValue);
					} else { // parse out expired error
						// Keeps the text after the first "=" and lower-cases it. For example
						// "code=Passresp_Failed_InvalidOld" becomes "passresp_failed_invalidold".
						// Without an "=", indexOf returns -1 and the whole message is used.
						expiredPasswordError = expiredPasswordError.substring(expiredPasswordError.indexOf("=") + 1)
								.toLowerCase();
						showError(returnValue, Messages.dialog_errors_invalid_password_title, expiredPasswordError);
					}
					// showError is queued on the UI thread first; the proxy dialog is then opened
					// with authentication requested.
					if (returnValue == IProfileService.SIGN_IN_ENUM.PROXY_AUTHORIZATION_NEEDED) {
						// 407 - proxy needs authentication, first try to
						// update creds
						showProxySettingsDialog(true);
					}
				}
			}

			private boolean isTemporaryPasswordExpired(RestException restException) {
				int code = restException.getCode();
				String message = restException.getMessage();
				if (code == HttpURLConnection.HTTP_FORBIDDEN && message != null
						&& message.contains(TEMPORARY_PAZZWORD_EXPIRED_ERROR)) {
					return true;
				}
				return false;
			}
		}).start();
	}

	/**
	 * Splits a code on "_": two parts become a language and a country, so "pt_BR" gives
	 * Locale("pt", "BR"). Any other count uses the whole string as the language, so both "de" and
	 * "en_US_X" go in unchanged.
	 */
	protected static Locale createLocale(String selectedLanguage) {
		String[] localeArray = selectedLanguage.split("_");
		if (localeArray.length == 2) {
			return new Locale(localeArray[0], localeArray[1]);
		} else {
			return new Locale(selectedLanguage);
		}
	}

	/**
	 * The instrumentation event for the submit carries only the PCC.
	 */
	private Map<String, Object> getSubmitButtonClickedParams() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("PCC", pccText.getText());
		return parameters;
	}

	/**
	 * Check if given exception points to Internet connection problem
	 *
	 * @param e
	 *            - exception
	 * @return true if given exception points to Internet connection problem
	 */
	public static boolean isConnectionFailed(Throwable e) {
		boolean genericIOException = true;
		if (e instanceof IOException) {
			String message = e.getMessage();
			if (message != null && !message.contains("503")) {
				genericIOException = false;
			}
		}

		if (e instanceof UnknownHostException || e instanceof SocketException || genericIOException) {
			return true;
		}

		return false;
	}

	/**
	 * Checks three things in turn and stops at the first failure: an empty agent ID, then an empty
	 * PCC, then an ID/PCC pair that AgentIdValidator rejects. Only the last case marks fields in
	 * the error panel. Each failure re-enables the links and puts focus on the password field.
	 */
	private boolean validateSabreID() {
		boolean correctSabreID = true;
		// validation of agent id
		if ("".equals(userText.getText())) {
			errorArea.setSolutionText(Messages.dialog_errors_invalid_agentid_message);
			errorArea.setErrorText(Messages.dialog_errors_invalid_agentid_title);
			errorArea.showErrors();
			selectPassword();
			setLinksEnabled(true);
			correctSabreID = false;
		} else
		// validation of pcc
		if ("".equals(pccText.getText())) {
			errorArea.setSolutionText(Messages.dialog_errors_invalid_pcc_message);
			errorArea.setErrorText(Messages.dialog_errors_invalid_pcc_title);
			errorArea.showErrors();
			selectPassword();
			setLinksEnabled(true);
			correctSabreID = false;
		} else if (!isValidEPR(userText.getText(), pccText.getText())) {
			errorArea.addErrorField(passwordText);
			errorArea.addErrorField(pccText);
			errorArea.addErrorField(userText);
			errorArea.setErrorText(Messages.dialog_errors_error_id_pcc_title);
			errorArea.setSolutionText(Messages.dialog_errors_error_credentials_message);
			errorArea.showErrors();
			selectPassword();
			setLinksEnabled(true);
			correctSabreID = false;
		}
		return correctSabreID;
	}

	/**
	 * Sends password change request and then waits the configured delay
	 *
	 * @param oldPassword
	 *            - password
	 * @param newPassword
	 *            - new password
	 */
	protected void resetPassword(String oldPassword, String newPassword) throws RestException {

		try {
			IConfigService configService = getConfigService();
			passwordResetUrl = configService.getLocalProperty("password.reset.url",
					"com.zendanix.edge.platform.core.sso") + "/";
		} catch (ConfigKeyNotFoundException e) {
			logger.warning("Cannot retrieve proper web services url", e);
		}

		IRestService rest = Activator.getDefault().getRestService();
		IProfileService profile = Activator.getDefault().getProfileService();
		String url = passwordResetUrl + "/";
		url += profile.getPcc().toUpperCase() + "/";
		url += profile.getAgentId();

		// Both passwords are sent form-encoded in the POST body, not in the URL.
		String body = new UrlEncodedFormEntity(List.of(new NameValueParameter("password", oldPassword),
				new NameValueParameter("passwordNew", newPassword))).getEncodedContent();
		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, IRestService.HTTPMethod.POST)
				.contentType("application/x-www-form-urlencoded").content(body).buildRequest();

		rest.call(request);

		displayDelayProgressBar();
	}

	private void hide2FAComponents() {
		// A null grid data means the MFA widgets were never created, and the method does nothing.
		if (mfaGridData != null) {
			mfaGridData.exclude = true;
			mfaTextGridData.exclude = true;
			mfaText.setVisible(false);
			mfaLabel.setVisible(false);
		}

	}

	private void show2FAComponents() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);

		// Saving the enabled states before forcing these controls on means a later restore leaves
		// OK, Cancel and the code field enabled.
		saveHistoryState(okButton);
		okButton.setEnabled(true);
		saveHistoryState(cancelButton);
		cancelButton.setEnabled(true);

		mfaGridData.exclude = false;
		saveHistoryState(mfaText);
		mfaText.setEnabled(true);
		mfaText.setVisible(true);
		mfaText.setText("");
		mfaText.setFocus();
		mfaTextGridData.exclude = false;
		mfaLabel.setVisible(true);
	}

	private void selectMfaText() {
		mfaText.selectAll();
		mfaText.setFocus();
	}

	/**
	 * The validation result depends on both values together, so a failure marks the agent ID, PCC
	 * and password fields at once.
	 */
	private boolean isValidEPR(String agentId, String pcc) {
		return new AgentIdValidator().validate(agentId, pcc);
	}

	/**
	 * This is posted with asyncExec because it is called from the sign-in thread. close() removes
	 * the key filters.
	 */
	public void closeDialog() {
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				SignInDialog.this.close();
			}
		});
	}

	/**
	 * Environment swith
	 */
	private void switchEnvironment() {
		// Moves to the environment after envName in the configured list and wraps to the first
		// one. For example, with "A,B,C": B gives C, C gives A, and a name not in the list also
		// gives A. The choice goes to both the profile and the configuration service and is shown
		// on the switch label.
		IConfigService configService = getConfigService();
		IProfileService profile = Activator.getDefault().getProfileService();
		String[] envs = getSupportedEnvs(configService);
		boolean found = false;
		String newEnv = null;
		String first = envs[0];
		for (String item : envs) {
			if (found) {
				newEnv = item;
				break;
			}
			if (item.equalsIgnoreCase(envName)) {
				found = true;
			}
		}
		// no more
		if (newEnv == null) {
			newEnv = first;
		}
		envName = newEnv;
		profile.setEposEnvironment(newEnv);
		configService.setActiveEposEnvironment(profile.getEposEnvironment().getLowerCaseName());

		String msg = MessageFormat.format(Messages.dialog_switch, newEnv);
		switchLabel.setText(msg);
		switchLabel.setVisible(true);
		switchLabel.getParent().layout();
	}

	private String[] getSupportedEnvs(IConfigService configService) {
		try {
			// list of supported env.
			return configService.getGlobalProperty("supportedEnvironments").split(",");
		} catch (ConfigKeyNotFoundException e) {
			// Without the "supportedEnvironments" key, the only environment offered is "PROD".
			return new String[] { "PROD" };
		}
	}

	private Point calculateDialogSize() {
		Point point = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// dirty hack to prevent appearing vertical scroll
		point.y -= 5;
		return point;
	}

	/**
	 * The state is stored as a Boolean under a fixed data key; setHistoryState reads it back and
	 * does nothing if the control was never saved.
	 */
	private static void saveHistoryState(Control ctrl) {
		ctrl.setData(HISOTRY_STATE, ctrl.isEnabled());
	}

	private static void setHistoryState(Control ctrl) {
		Boolean savedState = (Boolean) ctrl.getData(HISOTRY_STATE);
		if (savedState != null) {
			ctrl.setEnabled(savedState);
		}
	}

	/**
	 * Restores the states saved by the last save call on each control, so what gets restored
	 * depends on which of enableDialogWidgets or show2FAComponents ran most recently.
	 */
	private void setWidgetsToHistoryState() {
		setHistoryState(userLabel);
		setHistoryState(userText);
		setHistoryState(passwordLabel);
		setHistoryState(passwordText);
		setHistoryState(newPasswordLabel);
		setHistoryState(newPasswordText);
		setHistoryState(newPasswordConfirmLabel);
		setHistoryState(newPasswordConfirmText);
		setHistoryState(pccLabel);
		setHistoryState(pccText);
		setHistoryState(rememberButton);
		if (langCombo != null) {
			setHistoryState(langCombo);
		}
		if (langLabel != null) {
			setHistoryState(langLabel);
		}
		Button okButton = getButton(IDialogConstants.OK_ID);
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		setHistoryState(okButton);
		setHistoryState(cancelButton);
	}

	/**
	 * Makes dialog widget enabled/disabled Each general widget state is stored
	 * in control's data
	 * 
	 * @param enabled
	 *            the enabled state for widgets making them enabled when no
	 *            widget is saved
	 * @see {@link Control#setData(String, Object)} and
	 *      {@link Control#getData(String)}
	 */
	private void enableDialogWidgets(boolean enabled) {
		saveHistoryState(userLabel);
		userLabel.setEnabled(enabled);
		saveHistoryState(userText);
		userText.setEnabled(enabled);
		saveHistoryState(passwordLabel);
		passwordLabel.setEnabled(enabled);
		saveHistoryState(passwordText);
		passwordText.setEnabled(enabled);
		saveHistoryState(newPasswordLabel);
		newPasswordLabel.setEnabled(enabled);
		saveHistoryState(newPasswordText);
		newPasswordText.setEnabled(enabled);
		saveHistoryState(newPasswordConfirmLabel);
		newPasswordConfirmLabel.setEnabled(enabled);
		saveHistoryState(newPasswordConfirmText);
		newPasswordConfirmText.setEnabled(enabled);
		saveHistoryState(pccLabel);
		pccLabel.setEnabled(enabled);
		saveHistoryState(pccText);
		pccText.setEnabled(enabled);
		saveHistoryState(rememberButton);
		rememberButton.setEnabled(enabled);
		saveHistoryState(mfaText);
		mfaText.setEnabled(enabled);
		if (langCombo != null) {
			saveHistoryState(langCombo);
			langCombo.setEnabled(enabled);
		}
		if (langLabel != null) {
			saveHistoryState(langLabel);
			langLabel.setEnabled(enabled);
		}
		Button okButton = getButton(IDialogConstants.OK_ID);
		Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
		saveHistoryState(okButton);
		okButton.setEnabled(enabled);
		saveHistoryState(cancelButton);
		cancelButton.setEnabled(enabled);
	}

	/**
	 * Shows error after unsuccessfull sign in
	 */
	private void showError(final IProfileService.SIGN_IN_ENUM value) {
		showError(value, null, null);

	}

	/**
	 * 
	 * Shows error after unsuccessfull sign in
	 */
	private void showError(final IProfileService.SIGN_IN_ENUM value, final String addErrorTitle,
			final String addErrorMessage) {
		// Runs on the UI thread because it is called from the sign-in thread. Results with no
		// branch below, such as PROXY_AUTHORIZATION_NEEDED or ALREADY_SIGNED_IN, leave the title
		// and message empty.
		getShell().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				String title = "";
				String message = "";
				((GridData) newPasswordComposite.getLayoutData()).exclude = true;
				newPasswordComposite.setVisible(false);
				// A wrong password marks all three fields in sign-in mode. Confirm and re-sign-in
				// modes mark only the password, since the ID and PCC are locked there.
				if (value == SIGN_IN_ENUM.WRONG_PASSWORD) {
					title = Messages.dialog_errors_error_id_pcc_title;
					if (signInDialogMode != SignInDialogMode.CONFIRM_MODE && signInDialogMode != SignInDialogMode.RESIGN_IN_MODE) {
						message = Messages.dialog_errors_error_credentials_message;
						errorArea.addErrorField(passwordText);
						errorArea.addErrorField(pccText);
						errorArea.addErrorField(userText);
					} else {
						message = Messages.dialog_errors_error_password_message;
						errorArea.addErrorField(passwordText);
					}
				} else if (value == SIGN_IN_ENUM.CONNECTION_PROBLEMS || value == SIGN_IN_ENUM.OTHER_ERROR) {
					title = Messages.dialog_errors_error_communication_title;
					message = Messages.dialog_errors_error_communication_message;
				} else if (value == SIGN_IN_ENUM.NOT_AUTHORIZED || value == SIGN_IN_ENUM.DESKTOP_BLOCKED) {
					message = Messages.dialog_errors_error_notauth_message;
				} else if (value == SIGN_IN_ENUM.PASSWORD_EXPIRED) {
					if (addErrorTitle != null) {
						title = addErrorTitle;
					} else {
						title = "";
					}
					if (addErrorMessage != null) {
						// The message key is "dialog_errors_new_" plus the parsed error code; if
						// no such key exists, the default message is shown.
						message = Messages.getString("dialog_errors_new_" + addErrorMessage, Messages.class);
						if (EdgeNLS.isPropertyKeyMissing(message)) {
							message = Messages.dialog_errors_default_message;
						}
					} else {
						message = Messages.dialog_errors_password_expired_message;
					}
					Control ctrl = getPasswordErrorControl(addErrorMessage);
					if (ctrl != null) {
						errorArea.addErrorField(ctrl);
					}
					((GridData) newPasswordComposite.getLayoutData()).exclude = false;
					((GridData) composite.getLayoutData()).widthHint = 420;
					newPasswordComposite.setVisible(true);

				} else if (SIGN_IN_ENUM.TEMORARY_PASSWORD_EXPIRED.equals(value)) {
					message = Messages.dialog_errors_new_passresp_failed_temporaryPasswordExpired;
				} else if (value == IProfileService.SIGN_IN_ENUM.MFA_INVALID_OTP) {
					title = Messages.dialog_errors_mfa_error_title;
					message = Messages.dialog_errors_mfa_invalid_opt_message;
				} else if (value == IProfileService.SIGN_IN_ENUM.MFA_TOKEN_EXPIRED) {
					title = Messages.dialog_errors_mfa_error_title;
					message = Messages.dialog_errors_mfa_token_expired_message;

				}

				errorArea.setErrorText(title);

				errorArea.setSolutionText(message);

				errorArea.showErrors();
				// Restores the enabled states saved in okPressed before the steps below adjust
				// particular fields.
				setWidgetsToHistoryState();

				updateButton();
				setLinksEnabled(true);

				// leave MFA token mode and ask for the password again
				if (value == IProfileService.SIGN_IN_ENUM.MFA_TOKEN_EXPIRED
						|| value == IProfileService.SIGN_IN_ENUM.MFA_INVALID_OTP) {
					// After a rejected or expired code, the dialog leaves MFA mode, re-enables all
					// fields and clears the password so the whole sign-in starts over.
					hide2FAComponents();
					enableDialogWidgets(true);
					passwordText.setText("");
					passwordText.setFocus();
				}
				if (value == SIGN_IN_ENUM.CONNECTION_PROBLEMS || value == SIGN_IN_ENUM.OTHER_ERROR) {
					if (forgotButton != null) {
						forgotButton.setEnabled(false);
					}
				}

				// An expired password puts focus on the new-password field and clears both
				// new-password fields; every other result selects the old password for retyping.
				if (value == IProfileService.SIGN_IN_ENUM.PASSWORD_EXPIRED) {
					newPasswordText.setText("");
					newPasswordConfirmText.setText("");
					newPasswordText.setFocus();

					hide2FAComponents();
					enableDialogWidgets(true);
				} else {
					selectPassword();
				}
				if (value == IProfileService.SIGN_IN_ENUM.PROXY_AUTHORIZATION_NEEDED) {
					errorArea.hideErrors();
				}
				/*
				 * In confirm and re-sign-in modes agentId and pcc fields stay
				 * disabled
				 */
				if (signInDialogMode == SignInDialogMode.CONFIRM_MODE || signInDialogMode == SignInDialogMode.RESIGN_IN_MODE) {

					userText.setEnabled(false);
					pccText.setEnabled(false);
				}
				getShell().pack(true);

				// The failure event carries the message shown to the user, which is empty for
				// results without their own text.
				getInstrumentationHandler().handleEvent(EventTypes.AUTHENTICATION_FAILURE,
						getAuthFailureParams(message), null);
			}
		});
	}

	private Map<String, Object> getAuthFailureParams(String errorMessage) {
		Map<String, Object> map = new HashMap<>();
		map.put("ERROR", errorMessage);
		return map;
	}

	/**
	 * Picks the field to mark from the part after the last "_". "x_alreadyused", "x_contresvd" and
	 * "x_contqorz" mark the new password, "x_invalidold" marks the old one, and a null code also
	 * marks the old one. A code without "_" or with any other ending marks nothing.
	 */
	private Control getPasswordErrorControl(String errorCode) {
		if (errorCode == null) {
			return passwordText;
		}

		int pos = errorCode.lastIndexOf("_");
		if (pos < 0) {
			return null;
		}

		errorCode = errorCode.substring(pos + 1);

		if ("alreadyused".equalsIgnoreCase(errorCode) || "contresvd".equalsIgnoreCase(errorCode)
				|| "contqorz".equalsIgnoreCase(errorCode)) {
			return newPasswordText;
		} else if ("invalidold".equalsIgnoreCase(errorCode)) {
			return passwordText;
		}

		return null;

	}

	/**
	 * Loads login preferences and updates displayed dialog's text field with
	 * these content.
	 */
	private void loadPreferences() {
		ISignInPreferences signInPreferences = SignInPreferencesFactory.getSignInPreferences();
		boolean settingsChanged = signInPreferences.getConnectionSettingsChanged();
		if (settingsChanged) {
			connSettinsChangedLabel = new Label(connSettinsChangedContainer, SWT.WRAP);
			connSettinsChangedLabel.setText(Messages.dialog_conn_settings_changed_warning);
			// Warning should be visible
			GridData gd = (GridData) connSettinsChangedContainer.getLayoutData();
			gd.exclude = false;
			// The fixed width and minimum height let the wrapping warning text take several lines.
			gd.widthHint = 320;
			gd.minimumHeight = 45;
			connSettinsChangedContainer.setVisible(true);
			applyDialogFont(composite);
		}
		if (signInDialogMode != SignInDialogMode.CONFIRM_MODE && signInDialogMode != SignInDialogMode.RESIGN_IN_MODE) {
			String lastUser = signInPreferences.getLastUser();
			String lastPcc = signInPreferences.getLastPcc();
			userText.setText(lastUser);
			pccText.setText(lastPcc);
			// With a stored user, focus starts on the password and the remember box is ticked.
			// Otherwise the hints are shown and focus starts on the agent ID.
			if (lastUser.trim().length() > 0) {
				userText.setTextLimit(AGENTID_LIMIT);
				pccText.setTextLimit(PCC_LIMIT);
				passwordText.setFocus();
				rememberButton.setSelection(true);
			} else {
				userText.setMessage(AGENTID_HINT);
				pccText.setMessage(PCC_HINT);
				userText.setFocus();
			}
		}
		userText.addFocusListener(new FocusAdapter() {

			// The length limit applies while the field has focus. On leaving it empty the limit is
			// lifted and the hint returns, so an empty field always shows the hint.
			public void focusGained(FocusEvent e) {
				userText.setTextLimit(AGENTID_LIMIT);
				userText.setMessage("");
			}

			public void focusLost(FocusEvent e) {
				if ("".equals(userText.getText())) {
					userText.setTextLimit(Text.LIMIT);
					userText.setMessage(AGENTID_HINT);
				}
			}
		});

		pccText.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				pccText.setTextLimit(PCC_LIMIT);
				pccText.setMessage("");
			}

			public void focusLost(FocusEvent e) {
				if ("".equals(pccText.getText())) {
					pccText.setTextLimit(Text.LIMIT);
					pccText.setMessage(PCC_HINT);
				}
			}
		});
	}

	/**
	 * Updates state of login button depending on data provided by user. Refined
	 * for second flow
	 */
	protected void updateButton() {
		// Lengths are measured after trimming, so text made only of spaces counts as empty.
		int userLength = userText.getText().trim().length();
		int passwdLength = passwordText.getText().trim().length();
		int pccLength = pccText.getText().trim().length();
		// first flow requires agent ID, password and PCC
		getButton(IDialogConstants.OK_ID).setEnabled(userLength > 0 && passwdLength > 0 && pccLength > 0);
		// While the new-password block is visible, this result replaces the first one, and only
		// the new password is required.
		if (newPasswordText.isVisible()) {
			// second flow must check only new password
			int newPasswdLength = newPasswordText.getText().trim().length();
			getButton(IDialogConstants.OK_ID).setEnabled(newPasswdLength > 0);
		}
	}

	@Override
	protected Point getInitialSize() {
		return calculateDialogSize();
	}

	@Override
	public void create() {
		// super.create() builds the shell and widgets first; the preferences and the OK state need
		// them to exist.
		super.create();
		loadPreferences();
		updateButton();
	}

	@Override
	protected void constrainShellSize() {
		// Packs the shell after the superclass constraint so its size follows the current content.
		super.constrainShellSize();
		getShell().pack();
	}

	private boolean checkProxySettingsInitialized() {
		// Makes sure proxy settings are initialized BEFORE start
		// of validation of user credentials
		// Check if PROXY password is set:
		IRestService rest = Activator.getDefault().getRestService();
		// Proxy settings are read from storage only when none are loaded yet.
		if (rest.getProxySettings().size() == 0) {
			rest.updateProxySettings(rest.readProxySettings());
		}
		if (!rest.isProxyPasswordSet()
				&& Boolean.parseBoolean(rest.getProxySettings().get("proxy.enable"))
				&& Boolean.parseBoolean(rest.getProxySettings().get("proxy.authentication"))) {
			// if password isn't set, we need to open the Adjust Proxy dialog
			// first
			return showProxySettingsDialog(true);
		}
		return true;
	}

	private List<String> getSupportedLanguages() {
		supportedLanguages = Activator.getDefault().getBrandingService().getSupportedLanguages();
		return supportedLanguages;
	}

	/**
	 * Any exception yields null. getDefaultLangIndex then finds no default match and falls back to
	 * index 0.
	 */
	private String getDefaultLanguage() {
		String defaultLang = null;
		try {
			IConfigService config = getConfigService();
			defaultLang = config.getGlobalProperty("defaultLanguage");
		} catch (Exception e) {
			logger.warning("Problem while retrieving supported languages entry", e);
		}
		return defaultLang;
	}

	@Override
	public void setMode(SignInDialogMode signInDialogMode) {
		// Read by createDialogArea, open(), okPressed and showError, so it must be set before the
		// dialog is created.
		this.signInDialogMode = signInDialogMode;
	}

	@Override
	public void setModeData(String data) {
		this.modeData = data;
	}

	@Override
	public SignInContext getSignInContext() {
		return signInContext;
	}

	private void selectPassword() {
		passwordText.selectAll();
		passwordText.setFocus();
	}

	private void setLinkEnabled(Link link, boolean enabled) {
		if (link != null) {
			link.setEnabled(enabled);
		}
	}

	private void setLinksEnabled(boolean enabled) {
		setLinkEnabled(forgotButton, enabled);
		setLinkEnabled(proxySettingsLink, enabled);
	}

	public static void setOpened(boolean opened) {
		SignInDialog.opened = opened;
	}

	public static boolean isOpened() {
		return opened;
	}

	/**
	 * Runs on the sign-in thread: it shows a smooth bar whose maximum is the delay, starts a
	 * DelayTask on a second thread and joins it. The sign-in after a password change therefore
	 * begins only once that thread ends. An interrupt skips hideProgress and is only logged.
	 */
	private void displayDelayProgressBar() {
		try {
			int delay = getDelayAfterPasswordReset();
			showSmoothProgressBar(delay);
			Thread thread = new Thread(new DelayTask(getShell().getDisplay(), progress, delay));
			thread.start();
			thread.join();
			hideProgress();
		} catch (InterruptedException e) {
			logger.warning("InterruptedException on join operation", e);
		}	
	}

	private int getDelayAfterPasswordReset() {
		IConfigService configService = getConfigService();
		// A missing key falls back to the 15-second default; the value is truncated to int,
		// because it also becomes the progress bar maximum.
		try {
			Long delay = configService.getLocalPropertyAsLong(DELAY_AFTER_PAZZWORD_RESET_PROP_KEY,
					"com.zendanix.edge.platform.core.sso");
			return delay.intValue();
		} catch (ConfigKeyNotFoundException e) {
			return DELAY_AFTER_PAZZWORD_RESET;
		}
	}
}
