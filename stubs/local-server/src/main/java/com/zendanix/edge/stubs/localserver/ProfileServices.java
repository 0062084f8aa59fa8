/*
 * Local stand-in for the remote sign-in gateway and services (stubs/local-server): the profile
 * calls 017_platform makes after the sign-in (IceServiceClient: capabilities, PCC branches, app
 * white list; ProfileServiceClient: extended profile data). Each needs a live bearer token from
 * the stand-in's token service; the answers come from the users file.
 */
package com.zendanix.edge.stubs.localserver;

import com.zendanix.edge.stubs.localserver.SignInGateway.Session;
import com.zendanix.edge.stubs.localserver.UserData.User;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Profile calls of the gateway and the web services.
 */
final class ProfileServices {

	private final UserData data;
	private final SignInGateway gateway;

	ProfileServices(UserData data, SignInGateway gateway) {
		this.data = data;
		this.gateway = gateway;
	}

	/**
	 * GET capabilities: with a PCC, that PCC's capabilities; without, the capabilities of the
	 * token's user, whose ATH id must come URL-safe Base64 encoded in the athtoken header.
	 */
	Reply capabilities(Request request, String pcc) {
		Optional<Session> session = gateway.session(request);
		if (session.isEmpty()) {
			return Reply.invalidToken();
		}
		if (pcc != null) {
			if (!data.knowsPcc(pcc)) {
				return Reply.notFound("PCC " + pcc);
			}
			return Reply.xml(200, Formats.xmlList("capabilities", "capability", data.pccCapabilities(pcc)))
					.note("capabilities " + pcc.toUpperCase());
		}
		User user = session.get().user;
		String athToken = request.header("athtoken");
		if (athToken == null) {
			return Reply.error(400, "INVALID_SYNTAX", "athtoken missing");
		}
		String ath;
		try {
			ath = new String(Base64.getUrlDecoder().decode(athToken), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return Reply.error(400, "INVALID_SYNTAX", "athtoken malformed");
		}
		if (!ath.equals(user.athId)) {
			return Reply.error(403, "ERR.2SG.SEC.NOT_AUTHORIZED", "athtoken does not belong to the token's user")
					.note("ERR.2SG.SEC.NOT_AUTHORIZED " + user.label());
		}
		return Reply.xml(200, Formats.xmlList("capabilities", "capability", user.capabilities))
				.note("user capabilities " + user.label());
	}

	/** GET PCC branches of a PCC. */
	Reply pccBranches(Request request, String pcc) {
		if (gateway.session(request).isEmpty()) {
			return Reply.invalidToken();
		}
		Optional<List<String>> branches = data.pccBranches(pcc);
		if (branches.isEmpty()) {
			return Reply.notFound("PCC " + pcc);
		}
		return Reply.xml(200, Formats.xmlList("pccBranches", "pccBranch", branches.get())).note("branches " + pcc.toUpperCase());
	}

	/** GET app white list, JSON {"redApps":[...]}. */
	Reply redAppsWhiteList(Request request) {
		if (gateway.session(request).isEmpty()) {
			return Reply.invalidToken();
		}
		return Reply.jsonList("redApps", data.redAppsWhiteList()).note("white list");
	}

	/** GET extended profile data of {pcc}/{agentId}, XML root extProfileData. */
	Reply extendedProfileData(Request request, String pcc, String agentId) {
		if (gateway.session(request).isEmpty()) {
			return Reply.invalidToken();
		}
		Optional<User> found = data.find(agentId, pcc);
		if (found.isEmpty()) {
			return Reply.notFound("profile " + pcc + "/" + agentId);
		}
		User user = found.get();
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("city", user.city);
		fields.put("state", user.state);
		fields.put("arcIata", user.arcIata);
		fields.put("agencyAdmin", Boolean.toString(user.agencyAdmin));
		fields.put("scCode", user.scCode);
		return Reply.xml(200, Formats.xmlRecord("extProfileData", fields)).note("profile data " + user.label());
	}
}
