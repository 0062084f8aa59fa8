/*
 * Local stand-in for the remote services that the Communication Framework's SSO service (012_sso)
 * and REST2SG connector (009_rest2sg) call (stubs/local-server). Both need a session signed in at
 * the stand-in's gateway: the SSO call its access token, the REST2SG call the access token
 * (SESSIONLESS) or the user's ATH id (SESSION). The answers are computed from the request and that
 * session.
 */
package com.zendanix.edge.stubs.localserver;

import com.zendanix.edge.stubs.localserver.SignInGateway.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * POST {webServices}/sso/generate and any method on /rest2sg/...
 */
final class CfServices {

	/** The status code of an unauthorized request, which the SSO service maps to its error SSO006. */
	static final String UNAUTHORIZED_CODE = "10001";

	private final SignInGateway gateway;

	CfServices(SignInGateway gateway) {
		this.gateway = gateway;
	}

	/**
	 * The SSO assertion: the service provider and red app the form names, the agent and PCC of the
	 * bearer token's session and the token itself, then the form's other parameters. A request
	 * without a live token, or for another agent than the token's, gets a status XML with code
	 * 10001.
	 */
	Reply ssoAssertion(Request request) {
		Optional<Session> session = gateway.session(request);
		Map<String, String> form = request.form();
		if (session.isEmpty() || !session.get().user.agentId.equals(form.get("epr"))) {
			Map<String, String> status = new LinkedHashMap<>();
			status.put("value", UNAUTHORIZED_CODE);
			status.put("message", "Unauthorized request");
			return Reply.xml(401, Formats.xmlRecord("status", status)).note("sso refused");
		}
		if (form.get("serviceProviderId") == null) {
			return Reply.error(400, "INVALID_SYNTAX", "serviceProviderId missing");
		}
		Map<String, String> assertion = new LinkedHashMap<>();
		assertion.put("serviceProviderId", form.get("serviceProviderId"));
		assertion.put("redappId", form.get("redappId"));
		assertion.put("agentId", session.get().user.agentId);
		assertion.put("pcc", session.get().user.pcc);
		assertion.put("token", request.bearerToken());
		form.forEach(assertion::putIfAbsent);
		return Reply.xml(200, Formats.xmlRecord("assertion", assertion))
				.note("sso " + form.get("serviceProviderId") + " " + session.get().user.label());
	}

	/**
	 * A REST2SG call: echoes the method, path, content type and body with the agent of the bearer
	 * token, which is a session's access token or its user's ATH id; an unknown token gets the
	 * gateway's 401 error body.
	 */
	Reply rest2Sg(Request request, List<String> path) {
		String token = request.bearerToken();
		Optional<Session> session = gateway.session(request).or(() -> gateway.sessionOfAthId(token));
		if (session.isEmpty()) {
			return Reply.invalidToken();
		}
		if (request.header("Application-ID") == null) {
			return Reply.error(400, "INVALID_SYNTAX", "Application-ID missing");
		}
		String contentType = request.header("Content-Type");
		return Reply.json(200, Formats.jsonObject("method", request.method, "path", "/" + String.join("/", path),
				"contentType", contentType == null ? "" : contentType, "body", request.body, "agent",
				session.get().user.pcc + "/" + session.get().user.agentId))
				.note("rest2sg " + request.method + " " + session.get().user.label());
	}
}
