/*
 * Converts an AuthResult into a SignInResult. handle first checks for an expired password. It then
 * takes the status from the Set-Cookie headers when there is no MFA outcome, or from the MFA
 * outcome otherwise. For an OK status it parses the response body as XML into SiteMinderData with
 * XStream, and a missing or unparseable body turns the OK into OTHER_ERROR. For MFA results, the
 * SMSESSION cookie's max-age is copied onto the parsed data.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import com.zendanix.edge.platform.core.domain.siteminder.SiteMinderData;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;
import com.zendanix.edge.platform.core.sso.IProfileService.SignInResult;
import com.zendanix.edge.platform.core.sso.utils.XStreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.MXParserDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AuthResultHandler {

	// constants
	private static final String USER_ATTRIBUTES_RESPONSE_ROOT_ELEMENT = "UserAttributesResponse";
	/**
	 * The XML root element aliased to SiteMinderData depends on the path: UserAttributesResponse
	 * for MFA responses and smData otherwise.
	 */
	private static final String AUTH_SM_RESPONSE_ROOT_ELEMENT = "smData";
	private static final String SET_COOKIE_HEADER = "Set-Cookie";

	// external
	private ILoggerService loggerService;

	public AuthResultHandler(ILoggerService loggerService) {
		this.loggerService = loggerService;
	}

	/**
	 * Processes auth service result and returns SignInResult.
	 * 
	 * @param authResult
	 *            - Auth Service result
	 */
	public SignInResult handle(AuthResult authResult) {
		SignInResult result = null;
		String alias = null;
		int timeToExpire = 0;

		if (authResult.isPasswordExpired()) {
			return new SignInResult(SIGN_IN_ENUM.PASSWORD_EXPIRED);
		}

		Map<String, List<String>> reposneHeaders = authResult.getResponseHeaders();
		MfaResult mfaResult = authResult.getMfaResult();

		if (mfaResult == null) {

			result = processHeaders(reposneHeaders);
			alias = AUTH_SM_RESPONSE_ROOT_ELEMENT;

		} else {
			// Looked up by exact key here, while processHeaders matches any key by prefix.
			List<String> cookieHeader = reposneHeaders.get(SET_COOKIE_HEADER);

			if (cookieHeader != null && cookieHeader.size() > 0) {
				// Max-age is a long, and the cast keeps only its low 32 bits.
				timeToExpire = (int) getTimeToExpire(cookieHeader);
				result = new SignInResult(MfaResult.getSignInStatus(mfaResult), cookieHeader);
			} else {
				// For a constant with no mapping in MfaResult the status is null, so the result
				// skips parsing and is returned as it is.
				result = new SignInResult(MfaResult.getSignInStatus(mfaResult));
			}

			alias = USER_ATTRIBUTES_RESPONSE_ROOT_ELEMENT;
		}

		// Only OK reaches parsing; any other status is returned unchanged.
		if (result.getSignInStatus() == SIGN_IN_ENUM.OK) {
			processAuthData(result, authResult.getResponse(), alias);

			if (mfaResult != null && result.getSiteMinderData() != null) {
				result.getSiteMinderData().setTimeToExpire(timeToExpire);
			}

			// processAuthData leaves the data unset on any failure, and this check turns that into
			// OTHER_ERROR.
			if (result.getSiteMinderData() == null) {
				result = new SignInResult(SIGN_IN_ENUM.OTHER_ERROR);
			}

		}

		return result;
	}

	private void processAuthData(SignInResult result, String response, String alias) {
		try {
			loggerService.fine("Parsing data from auth service... ");
			XStream xstream = new XStream(new MXParserDriver());
			// Denies every type first, then allows null, Collection types and the whole
			// SiteMinderData package subtree on top of that deny-all.
			xstream.addPermission(NoTypePermission.NONE);
			xstream.addPermission(NullPermission.NULL);
			xstream.allowTypeHierarchy(Collection.class);
			xstream.allowTypesByWildcard(new String[] { SiteMinderData.class.getPackage().getName() + ".**" });
			xstream.setClassLoader(getClass().getClassLoader());
			// Maps the caller's root element name onto SiteMinderData, so the XML needs no class
			// name.
			xstream.alias(alias, SiteMinderData.class);

			String narrowedResponse = XStreamUtils.narrowSerializedClass(SiteMinderData.class, response);

			SiteMinderData smData = (SiteMinderData) xstream.fromXML(narrowedResponse);

			result.setSiteMinderData(smData);
		} catch (Exception e) {
			loggerService.warning("Authentication didn't return correct data");
			loggerService.fine("Data from Auth service: " + response, e);
		}
	}

	private SignInResult processHeaders(Map<String, List<String>> headers) {
		// Starts pessimistic: with no Set-Cookie values the status stays WRONG_PASSWORD.
		SIGN_IN_ENUM retVal = SIGN_IN_ENUM.WRONG_PASSWORD;
		List<String> cookieValues = new ArrayList<>();

		for (Entry<String, List<String>> header : headers.entrySet()) {
			// Null keys are skipped. The prefix match is case-sensitive, so a lower-case key is
			// ignored, while any key starting with Set-Cookie counts.
			if (header.getKey() == null || !header.getKey().startsWith(SET_COOKIE_HEADER)) {
				continue;
			}

			for (String value : header.getValue()) {
				cookieValues.add(value);
				// One value is enough for OK; an empty value list leaves the earlier status.
				retVal = SIGN_IN_ENUM.OK;
			}
		}

		return new SignInResult(retVal, cookieValues);
	}

	/**
	 * Later header values overwrite earlier ones, so the max-age comes from the last value that
	 * has an SMSESSION cookie, and is 0 if none does.
	 */
	private long getTimeToExpire(List<String> cookieHeader) {
		long timeToExpire = 0;
		for (String strCookie : cookieHeader) {
			// HttpCookie.parse throws IllegalArgumentException on a malformed value, and handle
			// does not catch it.
			List<HttpCookie> httpCookies = HttpCookie.parse(strCookie);
			// only the first SMSESSION cookie of each header value counts
			for (HttpCookie httpCookie : httpCookies) {
				if (httpCookie.getName().equals("SMSESSION")) {
					timeToExpire = httpCookie.getMaxAge();
					break;
				}
			}

		}
		return timeToExpire;
	}

}
