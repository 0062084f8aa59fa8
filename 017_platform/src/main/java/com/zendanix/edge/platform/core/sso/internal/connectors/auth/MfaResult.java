/*
 * Maps the auth service's MFA error-code strings to constants, and constants to sign-in statuses.
 * get resolves a code string, getSignInStatus translates a constant for the sign-in result, and
 * two predicates sort constants into client-side and server-side error groups. Both lookup maps
 * are filled once in the static initializer, which runs after every constant exists.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;

import java.util.HashMap;
import java.util.Map;

public enum MfaResult {
	
	OK("OK"),
    OTHER("OTHER"),
	MFA_REQUIRED("MFA_REQUIRED"),
	INVALID_OTP("INVALID_OTP"),
    MFA_TOKEN_EXPIRED("MFA_TOKEN_EXPIRED"),
    PASSWORD_EXPIRED("PASSWORD_EXPIRED"),
    
    INVALID_CREDENTIALS("INVALID_CREDENTIALS"),
    GRANT_TYPE_NOT_PROVIDED("GRANT_TYPE_NOT_PROVIDED"),
    MFA_TOKEN_NOT_PROVIDED("MFA_TOKEN_NOT_PROVIDED"),
    OTP_NOT_PROVIDED("OTP_NOT_PROVIDED"),
    INVALID_GRANT_TYPE("INVALID_GRANT_TYPE"),
    INVALID_SYNTAX("INVALID_SYNTAX"),
    INVALID_MFA_TOKEN("INVALID_MFA_TOKEN"),
    INVALID_CONTENT_TYPE("INVALID_CONTENT_TYPE"),
    HTTP_METHOD_NOT_ALLOWED("HTTP_METHOD_NOT_ALLOWED"),
    REALM_NOT_SUPPORTED("REALM_NOT_SUPPORTED"),
    INTERNAL_SERVER_ERROR("INTERNAL_SERVER_ERROR"),
    TEMPORARILY_UNAVAILABLE("TEMPORARILY_UNAVAILABLE"),
    /**
     * The only constant whose code string differs from its own name.
     */
    NOT_AUTHORIZED("ERR.2SG.SEC.NOT_AUTHORIZED");



	/**
	 * Holds eight entries; getSignInStatus returns null for every other constant, such as
	 * INVALID_SYNTAX.
	 */
	private static Map<MfaResult, SIGN_IN_ENUM> mappingsSoSignInEnum = new HashMap<>();
	private static Map<String, MfaResult> stringToMfaMapping = new HashMap<>();
	
	private String mfaErrorCode;
	
	static {

		mappingsSoSignInEnum.put(OK, SIGN_IN_ENUM.OK);
		mappingsSoSignInEnum.put(OTHER, SIGN_IN_ENUM.MFA_OTHER_ERROR);
		mappingsSoSignInEnum.put(MFA_REQUIRED, SIGN_IN_ENUM.MFA_REQUIRED);
		mappingsSoSignInEnum.put(INVALID_OTP, SIGN_IN_ENUM.MFA_INVALID_OTP);
		mappingsSoSignInEnum.put(MFA_TOKEN_EXPIRED, SIGN_IN_ENUM.MFA_TOKEN_EXPIRED);
		mappingsSoSignInEnum.put(PASSWORD_EXPIRED, SIGN_IN_ENUM.PASSWORD_EXPIRED);
		mappingsSoSignInEnum.put(INVALID_CREDENTIALS, SIGN_IN_ENUM.WRONG_PASSWORD);
		mappingsSoSignInEnum.put(NOT_AUTHORIZED, SIGN_IN_ENUM.NOT_AUTHORIZED);
		
		
		for (MfaResult mfaResult : MfaResult.values()) {
			// Each code string is distinct, so no entry replaces another.
			stringToMfaMapping.put(mfaResult.getMfaErrorCode(), mfaResult);
			
		}
		
	}
	
	MfaResult(String mfaErrorCode) {
		this.mfaErrorCode = mfaErrorCode;
	}
	
	private String getMfaErrorCode() {
		return mfaErrorCode;
	}
	
	/**
	 * Unknown codes and null both fall back to OTHER, so this never returns null. Example:
	 * "ERR.2SG.SEC.NOT_AUTHORIZED" gives NOT_AUTHORIZED, while "NOT_AUTHORIZED" gives OTHER.
	 */
	public static MfaResult get(String mfaErrorCode) {
		MfaResult mfaResult = stringToMfaMapping.get(mfaErrorCode);
		if (mfaResult == null) {
			mfaResult = MfaResult.OTHER;
		}
		
		return mfaResult;
	}
	
	public static SIGN_IN_ENUM getSignInStatus(MfaResult mfaResult) {
		return mappingsSoSignInEnum.get(mfaResult);
	}
	
	
	/**
	 * The two groups are disjoint; OK, MFA_REQUIRED, PASSWORD_EXPIRED, INVALID_CREDENTIALS and
	 * NOT_AUTHORIZED fall in neither.
	 */
	public boolean isMfaClientError() {
		if (this == MFA_TOKEN_EXPIRED || this == INVALID_OTP) {
			return true;
		}
		
		return false;
	}
	
	public boolean isMfaServerError() {
		// Covers twelve constants including OTHER, so any unrecognised code string resolved by get
		// counts as a server error.
		if (this == GRANT_TYPE_NOT_PROVIDED || this == MFA_TOKEN_NOT_PROVIDED || this == OTP_NOT_PROVIDED
				|| this == INVALID_GRANT_TYPE || this == INVALID_SYNTAX || this == INVALID_MFA_TOKEN
				|| this == INVALID_CONTENT_TYPE || this == HTTP_METHOD_NOT_ALLOWED || this == REALM_NOT_SUPPORTED
				|| this == INTERNAL_SERVER_ERROR || this == TEMPORARILY_UNAVAILABLE || this == OTHER) {
			return true;
		}
		
		return false;
	}

}
