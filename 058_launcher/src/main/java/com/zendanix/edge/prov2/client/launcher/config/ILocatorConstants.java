/*
 * Keys read from the locator properties: profiles location (optionally suffixed with an
 * architecture), preferences override, and OS user preferences.
 */
package com.zendanix.edge.prov2.client.launcher.config;

public interface ILocatorConstants
{
    public static final String COM_SABRE_EDGE_SE_PROFILES_LOCATION = "com.zendanix.edge.profiles.location";
    public static final String COM_SABRE_EDGE_PREFERENCES_LOCATION = "com.zendanix.edge.prov.client.customizer.userpreferences.location.override";
    public static final String COM_SABRE_EDGE_OS_USER_PREFERENCES_LOCATION = "com.zendanix.edge.local.preferences.location";
}
