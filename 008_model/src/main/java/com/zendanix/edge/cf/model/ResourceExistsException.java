/*
 * Checked exception wrapping an IError and using its description as message; a null error throws
 * NullPointerException.
 */
package com.zendanix.edge.cf.model;

public class ResourceExistsException extends Exception {
	private static final long serialVersionUID = 1L;
	private final IError error;

	public ResourceExistsException(IError aError) {
		super(aError.getDescription());
		error = aError;
	}

	public IError getError() {
		return error;
	}

}
