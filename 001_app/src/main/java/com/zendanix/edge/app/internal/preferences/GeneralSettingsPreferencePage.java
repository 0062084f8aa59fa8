/*
 * Lets the user choose the UI language and writes it to the preference store, to config.ini and,
 * in single-exe mode, to the OS user properties file. createContents builds the language combo,
 * then the contributed sections. ComboSelectionListener records the chosen tag in country and
 * enables or disables Apply and Restore Defaults. performOk saves a changed choice and asks for a
 * restart. The listener that init creates is registered by buildCombo, which relies on init having
 * run first. country is cleared each time the page is shown, so only a choice made during that
 * showing is saved.
 */
package com.zendanix.edge.app.internal.preferences;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.common.preferences.AbstractRestartablePage;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.preference.client.impl.PreferenceSectionProvider;
import com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSection;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.rest.prefs.OsUserPropertiesFileStorage;
import com.zendanix.edge.platform.core.rest.prefs.PropertiesFileStorage;
import com.zendanix.edge.platform.core.ui.widgets.CImageCombo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Lets the user pick the UI language. The choice is stored under GENERAL_NL and written as
 * osgi.nl, which is read at startup, so a restart is requested.
 * Below it, the preference sections contributed for the page's id.
 */
public class GeneralSettingsPreferencePage extends AbstractRestartablePage implements IWorkbenchPreferencePage {

	
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	/** The id this page is declared under, which the preference sections name as their container. */
	private static final String PAGE_ID = "org.eclipse.ui.preferencePages.Workbench";
	/**
	 * Index into the supported-languages list: the entry at index 1 is what Restore Defaults
	 * selects, and Restore Defaults is disabled while it is chosen.
	 */
	private static int DEFAULT_LANGUAGE_INDEX = 1;
	private SelectionListener selectionListener;
	/**
	 * Language tag picked in the combo or set by Restore Defaults but not yet saved; null means no
	 * pending choice, and performOk then writes nothing.
	 */
	private String country;
	private CImageCombo combo;
	

	public GeneralSettingsPreferencePage() {
		super();
	}

	public GeneralSettingsPreferencePage(String title) {
		super(title);
	}

	public GeneralSettingsPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		buildPage(composite);
		// The sections contributed for this page, below its own content, in the provider's order.
		for (IPreferenceSection section : new PreferenceSectionProvider().getPreferenceSections(PAGE_ID)) {
			section.createSectionContent(composite);
			section.initializeDefaults();
		}
		// Runs last because it writes into the combo that buildPage creates.
		setInitialValues();
		applyDialogFont(composite);
		return composite;
	}

	@Override
	public void init(IWorkbench workbench) {

		// The same store getLanguage reads GENERAL_NL from and saveState writes it to.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		selectionListener = new ComboSelectionListener();

	}
	
	/**
	 * Apply is enabled only when the selection differs from the stored language. Restore Defaults
	 * is enabled unless the selection is the entry at DEFAULT_LANGUAGE_INDEX.
	 */
	private class ComboSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			// The combo index maps straight back into the list because buildCombo adds the items
			// in list order.
			country = getSupportedLanguages().get(((CImageCombo) e.getSource()).getSelectionIndex());
			if (country.equals(getLanguage())) {
				updateApplyButtonPrivate(false);
				updateDefaultsButton(true);
			} else {
				updateDefaultsButton(true);
				updateApplyButtonPrivate(true);
			}
			// Runs after both branches, so for the default language it overrides the Restore
			// Defaults state they set.
			if (country.equals(getSupportedLanguages().get(DEFAULT_LANGUAGE_INDEX))) {
				updateDefaultsButton(false);
			}
		}
	}
	
	private void buildPage(Composite composite) {
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.general_preference_language);

		buildCombo(group);
	}

	private void buildCombo(Composite composite) {
		combo = new CImageCombo(composite, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setData("id",  "language_combo");
		combo.addSelectionListener(selectionListener);
		combo.setEditable(false);
		// Each label is looked up under "general_language_<tag>" and each icon under
		// images/language/<tag>.png, one item per supported tag and in the same order.
		for (String element : getSupportedLanguages()) {
			String lang = Messages.getString("general_language_" + element, Messages.class);
			combo.add(lang, Activator.getDefault().getDisposableImage("images/language/" + element + ".png"));
		}
		combo.setVisibleItemCount(7);
	}
	
	private void setInitialValues() {
		// Shows the label of the stored language, using the same key pattern as the combo items.
		combo.setText(Messages.getString("general_language_" + getLanguage(), Messages.class));
	}
	
	/**
	 * Selects the default language as a pending choice and enables Apply. If the stored language
	 * already is that default, Apply is turned off again because saving would change nothing.
	 */
	protected void performDefaults() {
		defaultState();
		updateApplyButtonPrivate(true);
		updateDefaultsButton(false);
		
		if (getLanguage().equals(getSupportedLanguages().get(DEFAULT_LANGUAGE_INDEX))) {
			updateApplyButtonPrivate(false);
		}
		
	}	
	
	@Override
	public boolean performOk() {
		// The parent's result comes first; nothing is saved when it returns false.
		boolean process = super.performOk();

		// If country is null because nothing was picked since the page was shown, or it equals the
		// stored language, nothing is written and no restart is requested.
		if (process && country != null && !country.equals(getLanguage())) {
			saveState();
			// Store update comes first; the osgi.nl files are written next, and a failure there is
			// only logged.
			changeLocale(country);
			setRestart(true);
		}

		return process;
	}
	
	private void saveState() {
		getPreferenceStore().setValue(PreferenceInitializer.GENERAL_NL, country);
	}
	
	/**
	 * The button can be null, for example before the dialog has created it, so it is checked
	 * before use.
	 */
	private void updateDefaultsButton(boolean changed) {
		Button button = getDefaultsButton();
		if (button != null) {
			button.setEnabled(changed);
		}
	}
	
	private void defaultState() {
		country = getSupportedLanguages().get(DEFAULT_LANGUAGE_INDEX);
		combo.setText(Messages.getString("general_language_" + getSupportedLanguages().get(DEFAULT_LANGUAGE_INDEX), Messages.class));
	} 
	
	private void updateApplyButtonPrivate(boolean changed) {
		Button button = getApplyButton();
		if (button != null) {
			button.setEnabled(changed);
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Drops any choice left over from an earlier showing of the page.
			country = null;
			// "en" includes the fallback getLanguage uses for unsupported stored values. In that
			// case the combo shows the DEFAULT_LANGUAGE_INDEX entry and both buttons are off.
			// Otherwise it shows the stored language, with Restore Defaults on.
			if (getLanguage().equals("en")) {
				updateApplyButtonPrivate(false);
				updateDefaultsButton(false);
				combo.setText(Messages.getString("general_language_" + getSupportedLanguages().get(DEFAULT_LANGUAGE_INDEX), Messages.class));
			} else {
				updateDefaultsButton(true);
				combo.setText(Messages.getString("general_language_" + getLanguage(), Messages.class));
				updateApplyButtonPrivate(false);
			}
		} 
		super.setVisible(visible);
	}

	protected void changeLocale(String locale) {
		Location configAreaLocation = getConfigAreaLocation();
		// Without a configuration location the method returns early, so the single-exe properties
		// are not updated either.
		if (configAreaLocation == null) {
			return;
		}
		URL userConfigurationUrl = configAreaLocation.getURL();
		saveLanguagePreferences(locale, userConfigurationUrl);

		// In single-exe mode osgi.nl is also stored in the OS user properties. A null locale
		// removes the key instead of setting it.
		if (EdgeMode.isSingleExe()) {
			PropertiesFileStorage propertiesFileStorage = new OsUserPropertiesFileStorage();
			Properties props = propertiesFileStorage.getProperties();
			if (locale == null) {
				if (props.containsKey("osgi.nl")) {
					props.remove("osgi.nl");
				}
			} else {
				props.put("osgi.nl", locale);
			}
			propertiesFileStorage.store();
		}
	}
	
	protected void saveLanguagePreferences(final String locale, final URL configurationURL) {

		if (configurationURL == null) {
			logger.info("Passed configIniURL is null. In result language preferences won't be saved");
		    return; 
		}

		// config.ini is appended directly to the URL's external form, so the URL must end with a
		// separator.
		String configIniURLString = configurationURL.toExternalForm() + "config.ini";
		logger.info("Attempting to modify: " + configIniURLString);
		
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// The whole file is loaded before the FileOutputStream below opens, because opening it
			// truncates the same file. Loading first keeps every other key in config.ini.
			inStream = new URL(configIniURLString).openStream();

			Properties props = new Properties();
			props.load(inStream);
			// strip the "file:" scheme to get the local path
			outStream = new FileOutputStream(new File(configIniURLString.substring(5)));
			if (locale != null) {
				props.setProperty("osgi.nl", locale);
			} else {
				props.remove("osgi.nl");
			}
			props.store(outStream, "Edited from " + GeneralSettingsPreferencePage.class.getSimpleName());
		} catch (IOException e) {
			logger.warning("Could not save 'osgi.nl' in config.ini file: " + configIniURLString, e);			
		} finally {
			// closeStream ignores null, which covers a stream that failed to open.
			closeStream(inStream);
			closeStream(outStream);
		}
	}
	
	private void closeStream(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			logger.warning("Could not close stream", e);
		}
	}

	/**
	 * Overridable source of the configuration area. changeLocale treats a null result as nothing
	 * to write.
	 */
	@SuppressWarnings("restriction")
	protected Location getConfigAreaLocation() {
		return Platform.getConfigurationLocation();
	}
	
	/**
	 * Falls back to "en" when the stored tag is not in the supported list.
	 */
	private String getLanguage() {
		String nl = getPreferenceStore().getString(PreferenceInitializer.GENERAL_NL);
		if (!getSupportedLanguages().contains(nl)) {
			nl = "en";
		}
		return nl; 
	}
	
	/**
	 * Gets the supported languages
	 * 
	 * @return Language tags in simple format (e.g. en), not in posix format.
	 */
	private List<String> getSupportedLanguages() {
		// Same source PreferenceInitializer uses, so both agree on which tags count as supported.
		return Activator.getDefault().getBrandingService().getSupportedLanguages();
	}
}
