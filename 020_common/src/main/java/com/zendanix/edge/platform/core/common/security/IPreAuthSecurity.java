/*
 * Declares one authorization check whose outcome is reported as an Eclipse IStatus.
 */
package com.zendanix.edge.platform.core.common.security;

import org.eclipse.core.runtime.IStatus;

public interface IPreAuthSecurity {

	/**
	 * Checks the authorization
	 */
	public IStatus check();
}
