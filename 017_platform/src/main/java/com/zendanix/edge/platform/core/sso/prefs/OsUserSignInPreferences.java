/*
 * Keeps the last sign-in user, PCC, language and connection-settings flag in the inherited
 * properties object, which store() writes out only when flush() is called. Missing string entries
 * read back as empty text and a missing flag reads back as false.
 */
package com.zendanix.edge.platform.core.sso.prefs;

import com.zendanix.edge.platform.core.rest.prefs.OsUserPropertiesFileStorage;

public class OsUserSignInPreferences extends OsUserPropertiesFileStorage implements ISignInPreferences {

	@Override
	public String getLastUser() {
		return properties.getProperty(LAST_USER, "");
	}

	@Override
	public void setLastUser(String lastUser) {
		properties.put(LAST_USER, lastUser);
	}

	@Override
	public String getLastPcc() {
		return properties.getProperty(LAST_PCC, "");
	}

	@Override
	public void setLastPcc(String lastPcc) {
		properties.put(LAST_PCC, lastPcc);
	}

	@Override
	public boolean getConnectionSettingsChanged() {
		// parseBoolean gives false both for a missing entry and for any text other than "true" in
		// any letter case.
		return Boolean.parseBoolean(properties.getProperty(CONN_SETTINGS_CHANGED));
	}

	@Override
	public void setConnectionSettingsChanged(boolean value) {
		properties.put(CONN_SETTINGS_CHANGED, value  ? "true" : "false");
	}

	@Override
	public String getLastLanguage() {
		return properties.getProperty(LAST_LANG, "");
	}

	@Override
	public void setLastLanguage(final String lastLang) {
		// A null language leaves both the system property and the stored entry unchanged.
		if (lastLang != null)
		{
			System.setProperty(LAST_LANG, lastLang);
			properties.put(LAST_LANG, lastLang);
		}
	}

	@Override
	public void flush() {
		store();
	}
}
