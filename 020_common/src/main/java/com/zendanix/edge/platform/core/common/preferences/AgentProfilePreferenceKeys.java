/*
 * Holds the preference key names for an agent's profile and lists the subset that is synchronized.
 */
package com.zendanix.edge.platform.core.common.preferences;

import java.util.Arrays;
import java.util.List;

public class AgentProfilePreferenceKeys {

	public static final String FIRST_NAME = "__first_name";
	public static final String LAST_NAME = "__last_name";
	public static final String TIME_FORMAT = "__time_format";
	public static final String PHONE_NUMBER = "__phone_number";
	public static final String PHONE_COUNTRY_CODE = "__phone_country_code";
	public static final String PHONE_CITY_CODE = "__phone_city_code";
	public static final String EMAIL = "__email";
	public static final String LANGUAGE = "__language";
	public static final String AGENCY_NAME = "__agency_name";
	public static final String TIME_FORMAT_RESETED = "__time_format_reseted";

	/**
	 * LANGUAGE and TIME_FORMAT_RESETED are left out, so eight keys are returned, in a fixed-size
	 * list built by Arrays.asList.
	 */
	public List<String> getSynchronizableKeys() {
		return Arrays.asList(FIRST_NAME, LAST_NAME, TIME_FORMAT,
				PHONE_NUMBER, PHONE_COUNTRY_CODE,
				PHONE_CITY_CODE, EMAIL, AGENCY_NAME
		);
	}

}
