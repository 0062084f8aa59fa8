/*
 * Picks the preference store: a new OS-user file store on each call in single-exe mode, otherwise
 * the shared configuration-scope singleton.
 */
package com.zendanix.edge.platform.core.sso.prefs;

import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;

public class SignInPreferencesFactory {

	private SignInPreferencesFactory() {
	}

	public static ISignInPreferences getSignInPreferences() {
		ISignInPreferences signInPreferences = null;
		if (EdgeMode.isSingleExe()) {
			signInPreferences = new OsUserSignInPreferences();
		} else {
			signInPreferences = SignInPreferences.getInstance();
		}
		return signInPreferences;
	}
}
