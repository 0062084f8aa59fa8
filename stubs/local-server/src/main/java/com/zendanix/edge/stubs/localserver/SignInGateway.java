/*
 * Local stand-in for the remote sign-in gateway and services (stubs/local-server): the token
 * service (password sign-in and its MFA second step), the user-attributes service and the
 * password change, as 017_platform's MfaProfileAuthenticator, DefaultAtkProfileAuthenticator and
 * SignInDialog.resetPassword call them. Answers are computed from the request and the users file;
 * tokens are issued at random and remembered in memory.
 */
package com.zendanix.edge.stubs.localserver;

import com.zendanix.edge.stubs.localserver.UserData.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in calls of the gateway.
 */
final class SignInGateway {

	/** grant_type of the first step: the credentials are in the Basic header. */
	static final String CLIENT_CREDENTIALS_GRANT = "client_credentials";
	/** grant_type of the MFA second step (the value 017 sends). */
	static final String MFA_OTP_GRANT = "http://vendor.example/oauth/grant-type/mfa-otp";
	/** Name of the session cookie set with a token; conf key wamCookie names it. */
	static final String SESSION_COOKIE = "WAMSESSION";

	static final Duration SESSION_LIFETIME = Duration.ofHours(13);
	static final Duration MFA_TOKEN_LIFETIME = Duration.ofMinutes(5);

	/** A signed-in session, found by its access token. */
	static final class Session {
		final User user;
		final String typedUser;
		final String srcIp;
		final Instant expires;

		Session(User user, String typedUser, String srcIp, Instant expires) {
			this.user = user;
			this.typedUser = typedUser;
			this.srcIp = srcIp;
			this.expires = expires;
		}
	}

	/** A pending MFA second step, found by its mfa_token. */
	private static final class PendingMfa {
		final User user;
		final String typedUser;
		final Instant expires;

		PendingMfa(User user, String typedUser, Instant expires) {
			this.user = user;
			this.typedUser = typedUser;
			this.expires = expires;
		}
	}

	private final UserData data;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, PendingMfa> pendingMfa = new ConcurrentHashMap<>();

	SignInGateway(UserData data) {
		this.data = data;
	}

	/**
	 * POST token service. First step: Basic B64(B64("V1:agent:PCC:AA") ":" B64(password)) and
	 * grant_type=client_credentials. Second step: grant_type=MFA_OTP_GRANT, otp, mfa_token.
	 */
	Reply token(Request request) {
		String contentType = request.header("Content-Type");
		if (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded")) {
			return Reply.error(400, "INVALID_CONTENT_TYPE", "form content expected");
		}
		Map<String, String> form = request.form();
		String grantType = form.get("grant_type");
		if (grantType == null || grantType.isEmpty()) {
			return Reply.error(400, "GRANT_TYPE_NOT_PROVIDED", "grant_type missing");
		}
		if (CLIENT_CREDENTIALS_GRANT.equals(grantType)) {
			return passwordStep(request);
		}
		if (MFA_OTP_GRANT.equals(grantType)) {
			return otpStep(request, form.get("otp"), form.get("mfa_token"));
		}
		return Reply.error(400, "INVALID_GRANT_TYPE", "unknown grant_type");
	}

	private Reply passwordStep(Request request) {
		String[] credentials = decodeBasic(request.header("Authorization"));
		if (credentials == null) {
			return Reply.error(400, "INVALID_SYNTAX", "malformed credentials");
		}
		String agentId = credentials[0];
		String pcc = credentials[1];
		String typedUser = pcc + "/" + agentId;
		Optional<User> found = data.find(agentId, pcc);
		if (found.isEmpty() || !found.get().passwordMatches(credentials[2])) {
			return Reply.error(401, "INVALID_CREDENTIALS", "invalid credentials").note("INVALID_CREDENTIALS " + typedUser);
		}
		User user = found.get();
		if (user.isPasswordExpired()) {
			return Reply.error(401, "PASSWORD_EXPIRED", "password expired").note("PASSWORD_EXPIRED " + user.label());
		}
		if (user.otp != null) {
			String mfaToken = newSecret();
			pendingMfa.put(mfaToken, new PendingMfa(user, typedUser, Instant.now().plus(MFA_TOKEN_LIFETIME)));
			return Reply.json(401, Formats.jsonObject("error", "one-time code required", "error_code", "MFA_REQUIRED",
					"mfa_token", mfaToken)).note("MFA_REQUIRED " + user.label());
		}
		return issueToken(user, typedUser, request);
	}

	private Reply otpStep(Request request, String otp, String mfaToken) {
		if (mfaToken == null || mfaToken.isEmpty()) {
			return Reply.error(400, "MFA_TOKEN_NOT_PROVIDED", "mfa_token missing");
		}
		if (otp == null || otp.isEmpty()) {
			return Reply.error(400, "OTP_NOT_PROVIDED", "otp missing");
		}
		// an mfa_token stays valid after a wrong code, until it expires or serves a right one
		PendingMfa pending = pendingMfa.get(mfaToken);
		if (pending == null) {
			return Reply.error(401, "INVALID_MFA_TOKEN", "unknown mfa_token");
		}
		if (Instant.now().isAfter(pending.expires)) {
			pendingMfa.remove(mfaToken);
			return Reply.error(401, "MFA_TOKEN_EXPIRED", "mfa_token expired").note("MFA_TOKEN_EXPIRED " + pending.user.label());
		}
		if (!pending.user.otp.equals(otp)) {
			return Reply.error(401, "INVALID_OTP", "invalid one-time code").note("INVALID_OTP " + pending.user.label());
		}
		if (!pendingMfa.remove(mfaToken, pending)) {
			return Reply.error(401, "INVALID_MFA_TOKEN", "unknown mfa_token");
		}
		return issueToken(pending.user, pending.typedUser, request);
	}

	private Reply issueToken(User user, String typedUser, Request request) {
		String accessToken = newSecret();
		Instant expires = Instant.now().plus(SESSION_LIFETIME);
		sessions.put(accessToken, new Session(user, typedUser, request.remoteAddress, expires));
		String json = "{" + Formats.quote("access_token") + ":" + Formats.quote(accessToken) + ","
				+ Formats.quote("token_type") + ":" + Formats.quote("Bearer") + ","
				+ Formats.quote("expires_in") + ":" + SESSION_LIFETIME.getSeconds() + "}";
		return Reply.json(200, json)
				.header("Set-Cookie", SESSION_COOKIE + "=" + newSecret() + "; Path=/; Max-Age=" + SESSION_LIFETIME.getSeconds())
				.header("X-Originating-Requestor-Ip", request.remoteAddress)
				.note("token issued " + user.label());
	}

	/** The live session of the request's bearer token. */
	Optional<Session> session(Request request) {
		String token = request.bearerToken();
		Session session = token == null ? null : sessions.get(token);
		if (session == null) {
			return Optional.empty();
		}
		if (Instant.now().isAfter(session.expires)) {
			sessions.remove(token);
			return Optional.empty();
		}
		return Optional.of(session);
	}

	/** A live session of the user with this ATH id (the security token of the USG calls). */
	Optional<Session> sessionOfAthId(String athId) {
		Instant now = Instant.now();
		return sessions.values().stream()
				.filter(session -> now.isBefore(session.expires) && session.user.athId != null
						&& session.user.athId.equals(athId))
				.findFirst();
	}

	/** GET user attributes: the UserAttributesResponse XML of the bearer token's user. */
	Reply userAttributes(Request request) {
		Optional<Session> found = session(request);
		if (found.isEmpty()) {
			return Reply.invalidToken();
		}
		Session session = found.get();
		User user = session.user;
		if (!user.authorized) {
			return Reply.error(403, "ERR.2SG.SEC.NOT_AUTHORIZED", "User is not authorized")
					.note("ERR.2SG.SEC.NOT_AUTHORIZED " + user.label());
		}
		String srcIp = request.header("X-Mfa-Src-Ip");
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("user", user.agentId);
		fields.put("pcc", user.pcc);
		fields.put("country", user.country);
		fields.put("language", user.language);
		fields.put("timeToExpire", Long.toString(Math.max(0, Duration.between(Instant.now(), session.expires).getSeconds())));
		fields.put("athId", user.athId);
		fields.put("iceKeywords", user.iceKeywords);
		fields.put("name", user.name);
		fields.put("dutyCodes", user.dutyCodes);
		fields.put("originalTypedAuthUser", session.typedUser);
		fields.put("atk", request.bearerToken());
		fields.put("srcIP", srcIp != null && !srcIp.isEmpty() ? srcIp : session.srcIp);
		return Reply.xml(200, Formats.xmlRecord("UserAttributesResponse", fields)).note("attributes " + user.label());
	}

	/**
	 * POST password change {pcc}/{agentId}, form password (current) and passwordNew. Errors are a
	 * status XML whose message ends in "=PassResp_Failed_<Reason>", which the sign-in dialog turns
	 * into its message key.
	 */
	Reply changePassword(Request request, String pcc, String agentId) {
		Map<String, String> form = request.form();
		String current = form.get("password");
		String next = form.get("passwordNew");
		if (current == null || next == null || next.isEmpty()) {
			return statusReply(400, "error=PassResp_Failed_Syntax").note("PassResp_Failed_Syntax " + pcc + "/" + agentId);
		}
		Optional<User> found = data.find(agentId, pcc);
		if (found.isEmpty()) {
			return statusReply(403, "error=PassResp_Failed_UnknownUser").note("PassResp_Failed_UnknownUser " + pcc + "/" + agentId);
		}
		User user = found.get();
		synchronized (user) {
			if (!user.passwordMatches(current)) {
				return statusReply(403, "error=PassResp_Failed_InvalidOld").note("PassResp_Failed_InvalidOld " + user.label());
			}
			if (user.wasUsed(next)) {
				return statusReply(403, "error=PassResp_Failed_AlreadyUsed").note("PassResp_Failed_AlreadyUsed " + user.label());
			}
			user.changePassword(next);
		}
		return statusReply(200, "password changed").note("password changed " + user.label());
	}

	/** The status XML that the REST client reads into its error code and message. */
	private static Reply statusReply(int status, String message) {
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("value", Integer.toString(status == 200 ? 0 : status));
		fields.put("message", message);
		return Reply.xml(status, Formats.xmlRecord("status", fields));
	}

	/** {agentId, pcc, password} from the double-encoded Basic header, or null if malformed. */
	static String[] decodeBasic(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		try {
			String outer = decode(header.substring(6).trim());
			int colon = outer.indexOf(':');
			if (colon < 0) {
				return null;
			}
			String[] client = decode(outer.substring(0, colon)).split(":", -1);
			String password = decode(outer.substring(colon + 1));
			if (client.length != 4 || !"V1".equals(client[0]) || !"AA".equals(client[3])
					|| client[1].isEmpty() || client[2].isEmpty()) {
				return null;
			}
			return new String[] { client[1], client[2], password };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String decode(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private String newSecret() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
