/*
 * Picks the bearer token for a REST-to-SG call. Sessionless requests get the profile service's
 * ATK, and all others get the session's ATH ID with any "ATH:" prefix removed. Both paths return
 * an empty string instead of null.
 */
package com.zendanix.edge.cf.rest2sg.connector;

import com.zendanix.edge.cf.rest2sg.data.Rest2SgRequest;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.ISessionService;
import com.zendanix.edge.platform.core.sso.ISimpleSessionService;

public class Rest2SgAuthTokenProvider {

	private ISessionService sessionService;
	private IProfileService profileService;

	public Rest2SgAuthTokenProvider(ISessionService sessionService, IProfileService profileService) {
		this.sessionService = sessionService;
		this.profileService = profileService;
	}

	public String getToken(Rest2SgRequest request) {
		return Rest2SgRequest.AuthTokenType.SESSIONLESS.equals(request.getAuthTokenType()) ? getAtk() : getAthId();
	}

	private String getAthId() {
		// The session service passed in must implement ISimpleSessionService, or this cast throws
		// ClassCastException. For example, "ath:XYZ" becomes "XYZ", and null or anything under
		// four characters becomes empty.
		ISimpleSessionService simpleSessionService = (ISimpleSessionService) sessionService;
		String athID = simpleSessionService.getSimpleAthID();

		if (athID != null && athID.length() >= 4) {
			if (athID.substring(0, 4).equalsIgnoreCase("ATH:")) {
				athID = athID.substring(4);
			}
		} else {
			athID = "";
		}

		return athID;
	}

	private String getAtk() {
		String atk = profileService.getAtk();

		if (atk == null) {
			atk = "";
		}

		return atk;
	}
}
