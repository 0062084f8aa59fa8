/*
 * Contract for a branding: its identity, executable and locator file names, profile directory
 * prefix, product and splash identifiers, and two ways to read the installed branding version.
 */
package com.zendanix.edge.prov2.client.launcher.config;

import com.zendanix.edge.prov2.client.launcher.util.parsers.profile.bean.Unit;

import java.util.List;
import java.util.Properties;

public interface IBrandingConfigurator {
	Branding getBranding();

	String getSingleExeFileName();

	String getLegacySingleExeFileName();

	String getLocatorTemplateFileName();

	String getProfilesDirectoryPrefix();

	String getEdgeProduct();

	String getSplashArgValue();

	String getBrandingVersionConfigIniBased(Properties properties);

	String getBrandingVersionProfileGzBased(List<Unit> profileGzUnits);
}
