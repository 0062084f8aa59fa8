/*
 * Mutable holder for the state of one sign-in: the entered user, pcc and language, dialog and
 * status codes, the remember-me choice, MFA data, and session cookies and tokens. setAuthArguments
 * copies cookie, token and source address values out of an AuthArguments into this context's own
 * fields, and getToken picks one of two of them by the MFA flag. savePreferences writes the values
 * to be remembered into the sign-in preferences store. equals and hashCode cover only user input
 * and dialog state, not the cookies, atk, srcIp, MFA flag, timestamp, slapStatus or authArguments.
 */
package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.sso.prefs.ISignInPreferences;
import com.zendanix.edge.platform.core.sso.prefs.SignInPreferencesFactory;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogMode;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

public class SignInContext {

	private String user;

	private String pcc;

	private boolean connectionSettingsChanged;

	private int dialogStatus;

	private boolean rememberMeSelected;

	private int pfDialogStatus;

	private String language;

	private SignInDialogMode signInDialogMode;

	private String mfaToken;

	private String otp;

	/**
	 * Returned by getToken when mfa is false.
	 */
	private String smCookie;

	private String srtCookie;

	/**
	 * Starts as an empty map; the setter stores the caller's map itself, and the getter returns
	 * the stored reference, so changes through either act on one shared map.
	 */
	private Map<String, HttpCookie> authenticationCookies = new HashMap<String, HttpCookie>();

	/**
	 * Returned by getToken when mfa is true.
	 */
	private String atk;

	private String srcIp;

	private boolean mfa;

	private String timestamp;

	private int slapStatus;

	/**
	 * Setting this also overwrites smCookie, srtCookie, atk and srcIp; later setters on those
	 * fields change only this context, not the stored AuthArguments.
	 */
	private AuthArguments authArguments;

	public boolean isMfa() {
		return mfa;
	}

	public void setMfa(boolean mfa) {
		this.mfa = mfa;
	}

	public int getDialogStatus() {
		return dialogStatus;
	}

	public void setDialogStatus(int dialogStatus) {
		this.dialogStatus = dialogStatus;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPcc() {
		return pcc;
	}

	public void setPcc(String pcc) {
		this.pcc = pcc;
	}

	public boolean isConnectionSettingsChanged() {
		return connectionSettingsChanged;
	}

	public void setConnectionSettingsChanged(boolean connectionSettingsChanged) {
		this.connectionSettingsChanged = connectionSettingsChanged;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void savePreferences() {
		// When remember me is off, empty strings are written for user and pcc, so the stored
		// values are overwritten with blanks.
		String userToSave = "";
		String pccToSave = "";
		// The language is saved whether or not remember me is selected.
		String langToSave = getLanguage();

		if (rememberMeSelected) {
			userToSave = getUser();
			pccToSave = getPcc();
		}

		ISignInPreferences signInPreferences = SignInPreferencesFactory.getSignInPreferences();
		signInPreferences.setLastUser(userToSave);
		signInPreferences.setLastPcc(pccToSave);
		// The stored flag is always reset to false here, whatever this context's own
		// connectionSettingsChanged field holds.
		signInPreferences.setConnectionSettingsChanged(false);
		signInPreferences.setLastLanguage(langToSave);
		signInPreferences.flush();
	}

	public boolean isRememberMeSelected() {
		return rememberMeSelected;
	}

	public void setRememberMeSelected(boolean rememberMeSelected) {
		this.rememberMeSelected = rememberMeSelected;
	}

	public int getPfDialogStatus() {
		return pfDialogStatus;
	}

	public void setPfDialogStatus(int pfDialogStatus) {
		this.pfDialogStatus = pfDialogStatus;
	}

	public SignInDialogMode getSignInDialogMode() {
		return signInDialogMode;
	}

	public void setSignInDialogMode(SignInDialogMode signInDialogMode) {
		this.signInDialogMode = signInDialogMode;
	}

	public String getMfaToken() {
		return mfaToken;
	}

	public void setMfaToken(String mfaToken) {
		this.mfaToken = mfaToken;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public String getSmCookie() {
		return smCookie;
	}

	public void setSmCookie(String smCookie) {
		this.smCookie = smCookie;
	}

	public void setSrtCookie(String srtCookie) {
		this.srtCookie = srtCookie;
	}

	public String getSrtCookie() {
		return srtCookie;
	}

	public String getAtk() {
		return atk;
	}

	public void setAtk(String atk) {
		this.atk = atk;
	}

	public String getToken() {
		// Gives atk after an MFA sign-in and smCookie otherwise; either may be null if it was
		// never set.
		return isMfa() ? atk : smCookie;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Map<String, HttpCookie> getAuthenticationCookies() {
		return authenticationCookies;
	}

	public void setAuthenticationCookies(Map<String, HttpCookie> authenticationCookies) {
		this.authenticationCookies = authenticationCookies;
	}

	public int getSlapStatus() {
		return slapStatus;
	}

	public void setSlapStatus(int slapStatus) {
		this.slapStatus = slapStatus;
	}

	public AuthArguments getAuthArguments() {
		return authArguments;
	}

	public String getSrcIp() {
		return srcIp;
	}

	public void setSrcIp(String srcIp) {
		this.srcIp = srcIp;
	}

	public void setAuthArguments(AuthArguments authArguments) {
		this.authArguments = authArguments;
		// authArguments must be non-null, since its getters are called directly.
		this.smCookie = authArguments.getSmCookie();
		this.srtCookie = authArguments.getSrtCookie();
		this.atk = authArguments.getAtk();
		this.srcIp = authArguments.getSrcIp();
	}

	/**
	 * Uses exactly the fields that equals compares, which keeps the two consistent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false; each step
		// multiplies by 31 before adding the next field, so field order changes the result.
		result = prime * result + (connectionSettingsChanged ? 1231 : 1237);
		result = prime * result + dialogStatus;
		result = prime * result + ((language == null) ? 0 : language.hashCode());
		result = prime * result + ((mfaToken == null) ? 0 : mfaToken.hashCode());
		result = prime * result + ((otp == null) ? 0 : otp.hashCode());
		result = prime * result + ((pcc == null) ? 0 : pcc.hashCode());
		result = prime * result + pfDialogStatus;
		result = prime * result + (rememberMeSelected ? 1231 : 1237);
		result = prime * result + ((signInDialogMode == null) ? 0 : signInDialogMode.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means an instance of a subclass never
		// equals a plain SignInContext.
		if (getClass() != obj.getClass())
			return false;
		SignInContext other = (SignInContext) obj;
		if (connectionSettingsChanged != other.connectionSettingsChanged)
			return false;
		if (dialogStatus != other.dialogStatus)
			return false;
		if (language == null) {
			if (other.language != null)
				return false;
		} else if (!language.equals(other.language))
			return false;
		if (mfaToken == null) {
			if (other.mfaToken != null)
				return false;
		} else if (!mfaToken.equals(other.mfaToken))
			return false;
		if (otp == null) {
			if (other.otp != null)
				return false;
		} else if (!otp.equals(other.otp))
			return false;
		if (pcc == null) {
			if (other.pcc != null)
				return false;
		} else if (!pcc.equals(other.pcc))
			return false;
		if (pfDialogStatus != other.pfDialogStatus)
			return false;
		if (rememberMeSelected != other.rememberMeSelected)
			return false;
		if (signInDialogMode != other.signInDialogMode)
			return false;
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}

}
