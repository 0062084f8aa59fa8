/*
 * Sets the defaults for the toolbar-mode and language keys. It then overwrites the stored language
 * with the platform's running locale each time the defaults are initialized.
 */
package com.zendanix.edge.app.internal.preferences;

import com.zendanix.edge.app.Activator;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public static final String TOOLBAR_MODE = "__tolbar_mode";
	public static final String GENERAL_NL = "__general_nl";

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		setDefaultPreferences(store);
		updateLocalePreference(store);
	}

	private void updateLocalePreference(IPreferenceStore store) {
		String nl = Platform.getNL();

		// A locale such as "de_AT" that is not supported is cut to its first two characters, "de".
		// A supported one, or one without "_", is kept as it is; getLanguage later maps
		// unsupported tags to "en".
		if (!getSupportedLanguages().contains(nl) && nl.contains("_")) {
			nl = nl.substring(0, 2);
		}

		// setValue rather than setDefault, so the current value follows the platform locale each
		// time this runs.
		store.setValue(GENERAL_NL, nl);
	}

	private List<String> getSupportedLanguages() {
		return Activator.getDefault().getBrandingService().getSupportedLanguages();
	}

	private void setDefaultPreferences(IPreferenceStore store) {
		store.setDefault(TOOLBAR_MODE, true);
		store.setDefault(GENERAL_NL, "en");
	}

}
