/*
 * Branding used whenever config.ini names no "abacus" branding. It returns executable names under
 * MacOS on macOS and with .exe elsewhere, along with fixed product and splash identifiers. The
 * locator templates take the environment suffix in %s, so "-INT0" gives
 * ".agencyworkspace-INT0.locator".
 */
package com.zendanix.edge.prov2.client.launcher.config;

import java.io.File;

public class SabreredBrandingConfigurator extends DefaultBrandingConfigurator implements IBrandingConfigurator {
	public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED = ".sabreredworkspace%s.locator";
	public static final String LOCATOR_TEMPLATE_FILE_NAME_FORMAT_AGENCY = ".agencyworkspace%s.locator";

	@Override
	public Branding getBranding() {
		return Branding.SABRERED;
	}

	@Override
	public String getLegacySingleExeFileName() {
		if (isMac()) {
			return "MacOS" + File.separator + "sabrered";
		}
		return "sabrered.exe";
	}

	@Override
	public String getSingleExeFileName() {
		if (isMac()) {
			return "MacOS" + File.separator + "agencyworkspace";
		}
		return "agencyworkspace.exe";
	}

	@Override
	public String getLocatorTemplateFileName() {
		return LOCATOR_TEMPLATE_FILE_NAME_FORMAT_SABRE_RED;
	}

	@Override
	public String getProfilesDirectoryPrefix() {
	    // An empty arch name (32-bit Windows or Intel macOS) selects the older prefix, and any
	    // other architecture selects the newer one.
	    if (EnvironmentConfigurator.getNonLegacyArchName().isEmpty()) {
			return "Sabre Red Workspace";
		} else {
			return "Sabre Red 360";
		}
	}

	@Override
	public String getEdgeProduct() {
		return "com.zendanix.edge.app.product";
	}

	@Override
	public String getSplashArgValue() {
		return "com.zendanix.edge.brandings.red";
	}
}
