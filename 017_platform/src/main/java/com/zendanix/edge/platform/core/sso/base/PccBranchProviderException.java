/*
 * Checked exception thrown by getPccBranches; every constructor requires a cause, optionally with
 * a message.
 */
package com.zendanix.edge.platform.core.sso.base;

public class PccBranchProviderException extends Exception {

	private static final long serialVersionUID = -1809916129757849315L;

	public PccBranchProviderException(Throwable t) {
		super(t);
	}

	public PccBranchProviderException(String message, Throwable t) {
		super(message, t);
	}

}
