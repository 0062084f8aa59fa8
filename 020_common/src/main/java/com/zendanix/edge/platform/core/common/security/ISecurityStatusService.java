/*
 * Declares a single query that returns a verification status as a boolean.
 */
package com.zendanix.edge.platform.core.common.security;

public interface ISecurityStatusService {

	public boolean getVerificationStatus();

}
