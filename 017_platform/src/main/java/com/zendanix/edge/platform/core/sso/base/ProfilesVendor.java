/*
 * Deprecated enum of the two values returned by the deprecated getProfilesVendor.
 */
package com.zendanix.edge.platform.core.sso.base;

@Deprecated
public enum ProfilesVendor {
	SP,

	STARS
}
