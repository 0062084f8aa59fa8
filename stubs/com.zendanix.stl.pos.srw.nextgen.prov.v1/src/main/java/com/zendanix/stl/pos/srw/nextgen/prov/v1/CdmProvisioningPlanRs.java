/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan answer: the profile properties the server holds.
 */
public class CdmProvisioningPlanRs {

	/**
	 * One profile property: key, value and, when given, whether the user may override it.
	 */
	public static class Properties {

		private String key;
		private String value;
		private Boolean allowUserOverride;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public Boolean isAllowUserOverride() {
			return allowUserOverride;
		}

		public void setAllowUserOverride(boolean allowUserOverride) {
			this.allowUserOverride = allowUserOverride;
		}
	}

	private final List<Properties> properties = new ArrayList<>();

	public List<Properties> getProperties() {
		return properties;
	}
}
