/*
 * Tests of the local stand-in for the remote sign-in gateway and services: the sign-in rules it
 * plays (credentials, MFA round, expired password), called the way 017_platform calls them.
 */
package com.zendanix.edge.stubs.localserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LocalServerTest {

	/**
	 * The server writes its request log here, so a test can look for a log line after a call; the
	 * PrintStream flushes itself, so the text is there as soon as it is written.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private final HttpClient client = HttpClient.newHttpClient();
	private LocalServer server;
	private String base;

	@BeforeEach
	void start() throws Exception {
		// Each test starts a new server from the packed sample users, so tokens, pending MFA steps
		// and changed passwords never carry over between tests; port 0 is passed and the real port
		// is read back for base.
		server = LocalServer.start(0, UserData.loadDefault(), new PrintStream(log, true, StandardCharsets.UTF_8));
		base = "http://127.0.0.1:" + server.port();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void wrongPasswordIsRefusedAndTheRightOneGivesATokenThatUserAttributesAccept() throws Exception {
		HttpResponse<String> wrong = passwordStep("7301", "K9TQ", "tulip42b");
		assertEquals(401, wrong.statusCode());
		assertEquals("INVALID_CREDENTIALS", field(wrong.body(), "error_code"));

		// The leading zeros of 007301 are stripped in passwordStep before encoding, so the server
		// receives 7301.
		HttpResponse<String> right = passwordStep("007301", "K9TQ", "tulip42a");
		assertEquals(200, right.statusCode());
		String token = field(right.body(), "access_token");

		HttpResponse<String> attributes = userAttributes(token);
		assertEquals(200, attributes.statusCode());
		// User comes before pcc because userAttributes fills its fields in insertion order.
		assertTrue(attributes.body().contains("<UserAttributesResponse><user>7301</user><pcc>K9TQ</pcc>"), attributes.body());
		assertTrue(attributes.body().contains("<athId>3F9A01C7</athId>"), attributes.body());
		// The typed user is the "PCC/agent" string built at sign-in, and atk repeats the bearer
		// token that was sent.
		assertTrue(attributes.body().contains("<originalTypedAuthUser>K9TQ/7301</originalTypedAuthUser><atk>" + token + "</atk>"),
				attributes.body());
		// One extra character gives a token that is not in the session map, so the call gets 401
		// INVALID_TOKEN.
		assertEquals(401, userAttributes(token + "x").statusCode());

		assertTrue(log.toString(StandardCharsets.UTF_8).contains(
				"request GET /gateway/v1/profile/userattributes -> 200 attributes K9TQ/7301"), log.toString(StandardCharsets.UTF_8));
	}

	@Test
	void mfaTokenOutlivesAWrongCodeAndServesOneRightCode() throws Exception {
		// User 7302 has a one-time code set, so the right password gives 401 MFA_REQUIRED with an
		// mfa_token instead of an access token.
		HttpResponse<String> first = passwordStep("7302", "K9TQ", "maple73b");
		assertEquals("MFA_REQUIRED", field(first.body(), "error_code"));
		String mfaToken = field(first.body(), "mfa_token");

		// A wrong code leaves the mfa_token pending, so the right code still works after it; the
		// right code then removes the token, so a third call with it gets INVALID_MFA_TOKEN.
		assertEquals("INVALID_OTP", field(otpStep("135790", mfaToken).body(), "error_code"));
		HttpResponse<String> second = otpStep("246810", mfaToken);
		assertEquals(200, second.statusCode());
		assertEquals(200, userAttributes(field(second.body(), "access_token")).statusCode());
		assertEquals("INVALID_MFA_TOKEN", field(otpStep("246810", mfaToken).body(), "error_code"));
	}

	@Test
	void aTokenFromOnePortIsAcceptedOnTheOther() throws Exception {
		// Two ports, both 0; the final assertion holds only if a token issued on the first port is
		// known on the second.
		LocalServer both = LocalServer.start(UserData.loadDefault(), new PrintStream(log, true, StandardCharsets.UTF_8), 0, 0);
		try {
			base = "http://127.0.0.1:" + both.ports().get(0);
			String token = field(passwordStep("7301", "K9TQ", "tulip42a").body(), "access_token");
			base = "http://127.0.0.1:" + both.ports().get(1);
			assertEquals(200, userAttributes(token).statusCode());
		} finally {
			both.stop();
		}
	}

	@Test
	void expiredPasswordIsRefusedUntilChangedWithTheCurrentOne() throws Exception {
		// User 7303 is marked as expired, so even the right password is refused.
		assertEquals("PASSWORD_EXPIRED", field(passwordStep("7303", "K9TQ", "cedar58c").body(), "error_code"));

		// A wrong current password gives 403 and a status XML whose value is the status code.
		HttpResponse<String> invalidOld = changePassword("K9TQ", "7303", "cedar58x", "fern61dd");
		assertEquals(403, invalidOld.statusCode());
		assertTrue(invalidOld.body().contains("<value>403</value><message>error=PassResp_Failed_InvalidOld</message>"));

		// A successful change clears the expired flag, so the new password then signs in with 200.
		assertEquals(200, changePassword("K9TQ", "7303", "cedar58c", "fern61dd").statusCode());
		assertEquals(200, passwordStep("7303", "K9TQ", "fern61dd").statusCode());
	}

	/** The first token call as MfaProfileAuthenticator builds it. */
	private HttpResponse<String> passwordStep(String agentId, String pcc, String password) throws Exception {
		Base64.Encoder b64 = Base64.getEncoder();
		// The client id is "V1:agent:PCC:AA" and the regex strips zeros but keeps a lone "0"; the
		// outer Base64 wraps clientId ":" Base64(password), the double encoding that decodeBasic
		// unpacks.
		String clientId = b64.encodeToString(("V1:" + agentId.replaceFirst("^0+(?!$)", "") + ":" + pcc + ":AA").getBytes());
		String credentials = b64.encodeToString((clientId + ":" + b64.encodeToString(password.getBytes())).getBytes());
		return send(HttpRequest.newBuilder(URI.create(base + "/gateway/v1/auth/token"))
				.header("Authorization", "Basic " + credentials)
				.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials")));
	}

	private HttpResponse<String> otpStep(String otp, String mfaToken) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + "/gateway/v1/auth/token"))
				.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(
						"grant_type=" + SignInGateway.MFA_OTP_GRANT + "&otp=" + otp + "&mfa_token=" + mfaToken)));
	}

	private HttpResponse<String> userAttributes(String token) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base + "/gateway/v1/profile/userattributes"))
				.header("Authorization", "Bearer " + token).header("Accept", "application/xml").GET());
	}

	/** The password change as SignInDialog.resetPassword sends it (note the double slash). */
	private HttpResponse<String> changePassword(String pcc, String agentId, String old, String next) throws Exception {
		// Both passwords go unencoded in the body, which form() accepts as they are.
		return send(HttpRequest.newBuilder(URI.create(base + "/password//" + pcc + "/" + agentId))
				.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString("password=" + old + "&passwordNew=" + next)));
	}

	private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static String field(String json, String name) {
		// Only string fields written as "name":"value" with no spaces match, so the numeric
		// expires_in cannot be read this way; when there is no match, the test fails and shows the
		// body.
		Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
		assertTrue(m.find(), name + " in " + json);
		return m.group(1);
	}
}
