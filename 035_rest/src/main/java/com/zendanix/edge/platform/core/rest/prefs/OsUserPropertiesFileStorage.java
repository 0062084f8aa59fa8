/*
 * Properties file storage whose path comes from the edge.os.user.preferences.location application
 * argument.
 */
package com.zendanix.edge.platform.core.rest.prefs;

public class OsUserPropertiesFileStorage extends PropertiesFileStorage {

	public OsUserPropertiesFileStorage() {
		super(EdgeMode.getEdgeOsUserPreferencesLocation());
	}

}
