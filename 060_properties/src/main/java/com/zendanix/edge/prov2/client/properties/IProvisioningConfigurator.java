package com.zendanix.edge.prov2.client.properties;

import java.util.Map;
import java.util.Properties;

/**
 * Interface to configure provisioning environment. All methods return directory
 * as full normalized path without the last separator (slash, colon).
 */
public interface IProvisioningConfigurator {

	/*
	 * constants
	 */

	/**
	 * "com.zendanix.edge.app.blueprint"
	 */
	public static final String USER_BLUEPRINT_ROOT_IU = "com.zendanix.edge.app.blueprint";

	/**
	 * "com.zendanix.edge.app.product"
	 */
	public static final String LAUNCHER_BLUEPRINT_ROOT_IU = "com.zendanix.edge.app.product";

	/**
	 * "DefaultProfile"
	 */
	public static final String LAUNCHER_PROFILE_NAME = "DefaultProfile";

	/**
	 * "sabre"
	 */
	public static final String DEFAULT_BRANDING = "sabre";

	/**
	 * "com.zendanix.edge.prov2.client.p2|localArtifactRepositories"
	 */
	public static final String PROVISIONING_PROFILE_PROPERTY_LOCAL_ARTIFACT_REPOSITORIES = "com.zendanix.edge.prov2.client.p2|localArtifactRepositories";

	/**
	 * "com.zendanix.edge.prov2.client.p2|updatesites"
	 */
	public static final String PROVISIONING_PROFILE_PROPERTY_UPDATESITES = "com.zendanix.edge.prov2.client.p2|updatesites";

	/**
	 * "com.zendanix.edge.prov2.client.p2|cache"
	 */
	public static final String PROVISIONING_PROFILE_PROPERTY_CACHE_PATH = "com.zendanix.edge.prov2.client.p2|cache";

	/**
	 * "org.eclipse.equinox.p2.core/localArtifactRepositories"
	 */
	public static final String LOCAL_ARTIFACT_REPOSITORIES_DEFAULT_SUFFIX = "org.eclipse.equinox.p2.core/localArtifactRepositories";

	/**
	 * Returns Provisioning base directory
	 * 
	 * @return provisioning base directory as string
	 */
	String getBaseDirectory();

	/**
	 * Returns Bundle Pool directory, the Common folder under the base directory
	 * 
	 * @return bundle pool directory as string
	 */
	String getBundlePoolDirectory();

	/**
	 * Returns users profiles folder
	 * 
	 * @return users profiles folder as string
	 */
	String getUserProfilesDirectory();

	/**
	 * Returns directory where user's application configuration should be
	 * stored, or null if it is not available.
	 * 
	 * @param username
	 * @return profile preferences directory as string for a given username
	 */
	String getProfilePreferencesDirectory(String username);

	/**
	 * Returns user profile provisioning's folder
	 * 
	 * @param profileName
	 * @return profile provisioning's folder as string for a given username
	 */
	String getUserProfileDirectory(String profileName);

	/**
	 * Returns the launcher (default) profile directory.
	 * 
	 * @return launcher profile directory
	 */
	public String getLauncherProfileDirectory();

	/**
	 * Returns path to artifacts.xml file, usually in bundle pool
	 * 
	 * @return artifacts xml file path
	 */
	String getArtifactsXmlPath();

	/**
	 * Returns branding name configured for application
	 * 
	 * @return branding name as string
	 */
	String getLauncherBranding();

	/**
	 * Returns general environment provisioning properties
	 * 
	 * @return provisioning properties
	 */
	Properties getProperties();

	/**
	 * Persists provisioning properties
	 * 
	 * @param propertiesMap
	 *            properties to be persisted
	 * @param profileId
	 *            profile where properties should be persisted
	 */
	void storeProvisioningProperties(Map<String, String> propertiesMap, String profileId);

	/**
	 * Persists provisioning properties for base launcher profile
	 * 
	 * @param propertiesMap
	 *            properties to be persisted
	 */
	void storeProvisioningPropertiesForDefaultProfile(Map<String, String> propertiesMap);

	/**
	 * Returns environment property
	 * 
	 * @return environment property
	 */
	public String getEnv();

}
