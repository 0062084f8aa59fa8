/*
 * Stand-in for the maker's provisioning data classes (com.zendanix.stl.pos.srw.nextgen.prov.v1),
 * which no public repository serves: plain beans with the members 062_prov3 calls, and the getters
 * that its JSON transformer reads by bean reflection when it writes a request.
 */
package com.zendanix.stl.pos.srw.nextgen.prov.v1;

/**
 * A plan request: the client's environment and whether it asks for the launcher (default) profile.
 */
public class CdmProvisioningPlanRq {

	/**
	 * Branding, architecture, operating system, windowing system and language of the client.
	 */
	public static class Environment {

		private String branding;
		private String arch;
		private String os;
		private String ws;
		private String nl;

		public String getBranding() {
			return branding;
		}

		public void setBranding(String branding) {
			this.branding = branding;
		}

		public String getArch() {
			return arch;
		}

		public void setArch(String arch) {
			this.arch = arch;
		}

		public String getOs() {
			return os;
		}

		public void setOs(String os) {
			this.os = os;
		}

		public String getWs() {
			return ws;
		}

		public void setWs(String ws) {
			this.ws = ws;
		}

		public String getNl() {
			return nl;
		}

		public void setNl(String nl) {
			this.nl = nl;
		}
	}

	private Environment environment;
	private boolean isDefault;

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
