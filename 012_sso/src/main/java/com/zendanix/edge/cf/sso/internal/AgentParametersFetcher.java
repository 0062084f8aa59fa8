/*
 * Collects the agent and session values sent with every SSO request as an ordered list of
 * name-value pairs. The list always starts with the caller's redapp id and service provider id.
 * Then come the profile's agent id (sent as epr), pcc, affiliation, language, country, region and
 * point of sale. Five contact fields follow only when the profile has agent info, and two external
 * user data entries close the list, giving 11 or 16 entries. Profile data comes from the
 * IProfileService held by the started Activator.
 */
package com.zendanix.edge.cf.sso.internal;

import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.rest.entity.NameValueParameter;
import com.zendanix.edge.platform.core.sso.IAgentInfoProvider;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.util.LinkedList;
import java.util.List;

public class AgentParametersFetcher {

	/**
	 * These are the form field names sent to the SSO endpoint. SsoService drops any application
	 * parameter that reuses a name present in the returned list.
	 */
	private static final String REDAPP_ID = "redappId";
	private static final String SERVICE_PROVIDER_ID = "serviceProviderId";
	private static final String EPR = "epr";
	private static final String PCC = "pcc";
	private static final String AFFILIATION = "affiliation";
	private static final String LANGUAGE = "language";
	private static final String COUNTRY = "country";
	private static final String REGION = "region";
	private static final String POS = "pos";
	private static final String FIRST_NAME = "firstName";
	private static final String LAST_NAME = "lastName";
	private static final String EMAIL = "email";
	private static final String PHONE = "phone";
	private static final String AGENCY_NAME = "agencyName";
	private static final String CUST_BU = "custBU";
	private static final String CUST_EMP_ID = "custEmplID";

	public AgentParametersFetcher() {
		// NOP
	}

	public List<NameValueParameter> getParameters(String redappId, String serviceProviderId) {
		IProfileService profileService = getProfileService();
		List<NameValueParameter> parameters = new LinkedList<NameValueParameter>();
		parameters.add(new NameValueParameter(REDAPP_ID, redappId));
		parameters.add(new NameValueParameter(SERVICE_PROVIDER_ID, serviceProviderId));
		parameters.add(new NameValueParameter(EPR, profileService.getAgentId()));
		parameters.add(new NameValueParameter(PCC, profileService.getPcc()));
		parameters.add(new NameValueParameter(AFFILIATION, profileService.getAffiliation()));
		parameters.add(new NameValueParameter(LANGUAGE, profileService.getLanguage()));
		parameters.add(new NameValueParameter(COUNTRY, profileService.getCountry()));
		parameters.add(new NameValueParameter(REGION, profileService.getRegion()));
		parameters.add(new NameValueParameter(POS, getPos()));

		IAgentInfoProvider agentInfo = profileService.getAgentInfo();
		// Without agent info, the five contact fields are left out entirely rather than sent
		// empty.
		if (agentInfo != null) {
			parameters.add(new NameValueParameter(FIRST_NAME, agentInfo.getFirstName()));
			parameters.add(new NameValueParameter(LAST_NAME, agentInfo.getLastName()));
			parameters.add(new NameValueParameter(EMAIL, agentInfo.getEmail()));
			parameters.add(new NameValueParameter(PHONE, agentInfo.getFullPhone()));
			parameters.add(new NameValueParameter(AGENCY_NAME, agentInfo.getAgencyName()));
		}

		// Each value is cast to String, and both entries are added whether or not agent info
		// exists.
		String custBu = (String) getProfileService().getExternalUserData(CUST_BU);
		String custEmplId = (String) getProfileService().getExternalUserData(CUST_EMP_ID);
		parameters.add(new NameValueParameter(CUST_BU, custBu));
		parameters.add(new NameValueParameter(CUST_EMP_ID, custEmplId));

		return parameters;
	}

	/**
	 * Package-private, as is getPos, so a subclass in the same package can replace the profile
	 * source and the point of sale.
	 */
	IProfileService getProfileService() {
		return (IProfileService) (Activator.getDefault()).getServiceReference(IProfileService.class);
	}

	/**
	 * Returns "AWS" when PlatformUtils reports Abacus, and "SRW" in every other case.
	 */
	String getPos() {
		return PlatformUtils.isAbacus() ? "AWS" : "SRW";
	}
}
