/*
 * Stores the last sign-in user, PCC and connection-settings flag in an Eclipse configuration-scope
 * preference node, and every caller shares one lazily created instance. Setters change only the
 * in-memory node. flush() persists it, and a storage failure there is logged as a warning instead
 * of being thrown. Language is not kept in this store: its getter returns null and its setter does
 * nothing.
 */
package com.zendanix.edge.platform.core.sso.prefs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * This provides an abstract for persistent Sign In/ReSign In information
 * regarding the user name and PCC used on the last login
 * 
 */
public class SignInPreferences implements ISignInPreferences {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	private static SignInPreferences instance;
	private Preferences preferences;

	private SignInPreferences() {
		// All keys live under this one node, so every caller of getInstance reads and writes the
		// same values.
		preferences = (new ConfigurationScope()).getNode("com.zendanix.edge.platform.core.sso");
	}

	public static SignInPreferences getInstance() {
		if (instance == null) {
			instance = new SignInPreferences();
		}
		return instance;
	}

	@Override
	public String getLastUser() {
		return preferences.get(LAST_USER, "");
	}

	@Override
	public void setLastUser(String lastUser) {
		preferences.put(LAST_USER, lastUser);
	}

	@Override
	public String getLastPcc() {
		return preferences.get(LAST_PCC, "");
	}

	@Override
	public void setLastPcc(String lastPcc) {
		preferences.put(LAST_PCC, lastPcc);
	}

	@Override
	public boolean getConnectionSettingsChanged() {
		return preferences.getBoolean(CONN_SETTINGS_CHANGED, false);
	}

	@Override
	public void setConnectionSettingsChanged(boolean value) {
		preferences.putBoolean(CONN_SETTINGS_CHANGED, value);
	}

	@Override
	public String getLastLanguage() {
		return null;
	}

	@Override
	public void setLastLanguage(final String lastLang) {
		// Language is not stored in these preferences
	}

	@Override
	public void flush() {
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			logger.warning("Can't save login preferences " + e.getMessage());
		}
	}

}
