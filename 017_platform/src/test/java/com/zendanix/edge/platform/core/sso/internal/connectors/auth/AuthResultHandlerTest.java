/*
 * Checks how AuthResultHandler turns a sign-in reply into a SignInResult: the OK status, the
 * Set-Cookie values passed through, and SiteMinderData filled from the XML body. A body that is
 * not XML gives OTHER_ERROR instead.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zendanix.edge.platform.core.domain.siteminder.SiteMinderData;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;
import com.zendanix.edge.platform.core.sso.IProfileService.SignInResult;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AuthResultHandlerTest {

	/**
	 * A no-op logger is enough, since only the returned result is checked.
	 */
	private final AuthResultHandler handler = new AuthResultHandler(OsgiTestSupport.noop(ILoggerService.class));

	/**
	 * Builds the reply the handler receives: a POST answered with 200, MFA passed, on the 2SG
	 * path, with the given body and Set-Cookie values.
	 */
	private static AuthResult userAttributesReply(String body, List<String> cookies) {
		Map<String, List<String>> headers = new HashMap<>();
		headers.put("Set-Cookie", cookies);
		return AuthResult.builder().requestMethod("POST").responseCode(200).response(body).responseHeaders(headers)
				.mfaResult(MfaResult.OK).authPath(AuthPath.PATH_2SG).build();
	}

	@Test
	void userAttributesReplyFillsTheSignInResult() {
		// the gateway may send elements the profile does not know (here <region>); they are dropped
		String body = "<UserAttributesResponse><user>12345</user><pcc>AB12</pcc><country>US</country>"
				+ "<language>EN</language><timeToExpire>900</timeToExpire><athId>ATH-1</athId>"
				+ "<iceKeywords>EPSUser SSOUSR</iceKeywords><name>Jane Agent</name><dutyCodes>5</dutyCodes>"
				+ "<region>NA</region><originalTypedAuthUser>AB12/012345</originalTypedAuthUser>"
				+ "<atk>T-atk</atk><srcIP>10.1.2.3</srcIP></UserAttributesResponse>";
		// The same list goes in as the Set-Cookie header and is compared by equality below, so the
		// values must come back unchanged and in the same order.
		List<String> cookies = Arrays.asList("WAM=w1; path=/; domain=.example.test; max-age=46800",
				"SMSESSION=w1; path=/; domain=.example.test; max-age=46800");

		SignInResult result = handler.handle(userAttributesReply(body, cookies));

		assertEquals(SIGN_IN_ENUM.OK, result.getSignInStatus());
		assertEquals(cookies, result.getCookieValues());
		SiteMinderData data = result.getSiteMinderData();
		assertEquals("AB12", data.getPcc());
		assertEquals("12345", data.getUser());
		assertEquals("ATH-1", data.getAthId());
		assertEquals("T-atk", data.getAtk());
		assertEquals("10.1.2.3", data.getSrcIP());
		// The slash and the leading zero survive, so the value is kept as text.
		assertEquals("AB12/012345", data.getOriginalTypedAuthUser());
		// The keywords stay one space-separated string and are not split.
		assertEquals("EPSUser SSOUSR", data.getIceKeywords());
		// the session length comes from the SMSESSION cookie, not from the reply body
		assertEquals(46800, data.getTimeToExpire());
	}

	@Test
	void unreadableReplyGivesOtherError() {
		// Status and headers match the good reply, so OTHER_ERROR here comes only from the body
		// that cannot be parsed.
		assertEquals(SIGN_IN_ENUM.OTHER_ERROR, handler.handle(userAttributesReply("not xml", Arrays.asList("WAM=w1"))).getSignInStatus());
	}
}
