/*
 * Checks two parts of MfaProfileAuthenticator: turning a gateway error reply, a RestException with
 * a JSON body, into an AuthResult whose handled status is a sign-in status, and encoding user, PCC
 * and password as nested Base64 credentials.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.IProfileService.SIGN_IN_ENUM;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResultHandler;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;
import com.zendanix.edge.testsupport.OsgiTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class MfaProfileAuthenticatorTest {

	private final ILoggerService logger = OsgiTestSupport.noop(ILoggerService.class);
	/**
	 * Shared with the authenticator, which stores the MFA token here; the user and PCC set here
	 * feed the credential encoding.
	 */
	private final SignInContext context = new SignInContext();
	private final MfaProfileAuthenticator authenticator = new MfaProfileAuthenticator(null, OsgiTestSupport.noop(IRestService.class),
			logger, context, OsgiTestSupport.noop(IConfigService.class), OsgiTestSupport.noop(IWorkStationIdService.class));

	/**
	 * Runs a 400 reply with the given body through the authenticator and then through
	 * AuthResultHandler; null means no AuthResult was produced.
	 */
	private SIGN_IN_ENUM statusOfGatewayError(String body) {
		RestException error = new RestException(null);
		error.setStatusCode(400);
		error.setMessage(body);
		error.setRespHeaders(new HashMap<>());
		AuthResult result = authenticator.parseMfaJsonExceptionResponse(error);
		return result == null ? null : new AuthResultHandler(logger).handle(result).getSignInStatus();
	}

	@Test
	void gatewayErrorRepliesGiveSignInStatuses() {
		// This reply also stores its mfa_token in the shared context.
		assertEquals(SIGN_IN_ENUM.MFA_REQUIRED, statusOfGatewayError("{\"error\":\"mfa\",\"error_code\":\"MFA_REQUIRED\",\"mfa_token\":\"M-1\"}"));
		// the second round sends this token with the one-time code
		assertEquals("M-1", context.getMfaToken());
		assertEquals(SIGN_IN_ENUM.MFA_INVALID_OTP, statusOfGatewayError("{\"error\":\"otp\",\"error_code\":\"INVALID_OTP\"}"));
		assertEquals(SIGN_IN_ENUM.WRONG_PASSWORD, statusOfGatewayError("{\"error\":\"bad\",\"error_code\":\"INVALID_CREDENTIALS\"}"));
		// The full dotted code is matched exactly as sent.
		assertEquals(SIGN_IN_ENUM.NOT_AUTHORIZED, statusOfGatewayError("{\"error\":\"no\",\"error_code\":\"ERR.2SG.SEC.NOT_AUTHORIZED\"}"));
		// a server-side code is no answer: the authenticator fails and the connector reports CONNECTION_PROBLEMS
		RestException serverError = new RestException(null);
		serverError.setMessage("{\"error\":\"x\",\"error_code\":\"INVALID_SYNTAX\"}");
		serverError.setRespHeaders(new HashMap<>());
		// Asked of the MfaResult directly and with no status code set, so only the server-error
		// flag is checked here.
		assertTrue(authenticator.parseMfaJsonExceptionResponse(serverError).getMfaResult().isMfaServerError());
		// A body that is not JSON yields no AuthResult at all.
		assertNull(statusOfGatewayError("<html>Service Unavailable</html>"));
	}

	@Test
	void passwordCredentialsAreEncodedForTheGateway() {
		// Written with leading zeros, which the decoded identity below shows stripped to 123.
		context.setUser("000123");
		context.setPcc("AB12");
		Base64.Decoder decoder = Base64.getDecoder();

		// Base64 text contains no colon, so splitting the outer decoded string at colons gives
		// exactly the identity part and the password part.
		String[] pair = new String(decoder.decode(authenticator.createTokenCredentials("s3cret", context)), StandardCharsets.UTF_8).split(":");

		// The identity is V1, the user, the PCC and AA joined by colons, and it is Base64-encoded
		// once more before the pair is joined.
		assertEquals("V1:123:AB12:AA", new String(decoder.decode(pair[0]), StandardCharsets.UTF_8));
		assertEquals("s3cret", new String(decoder.decode(pair[1]), StandardCharsets.UTF_8));
	}
}
