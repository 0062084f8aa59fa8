/*
 * Sets up the plugin's default preferences. It takes the plugin preference store and passes it to
 * two helpers. The locale helper reads the platform locale and keeps only its first two characters
 * when it contains an underscore, e.g. "en_US" becomes "en".
 */
package com.zendanix.edge.platform.core.editor.internal.preferences;

import com.zendanix.edge.platform.core.editor.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes default plugin preferences.
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	/** Key to the selected screen layout button */
	public static final String SCREEN_LAYOUT_SELECTED_BUTTON = "__screen_layout_selected_button";

	@Override
	public void initializeDefaultPreferences() {
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		setDefaultPreferences(store);
		updateLocalePreference(store);
	}

	private void updateLocalePreference(final IPreferenceStore store) {
		String nl = Platform.getNL();
		if (nl.contains("_")) {
			nl = nl.substring(0, 2);
		}
	}

	private void setDefaultPreferences(final IPreferenceStore store) {
	}
}
