/*
 * Unchecked exception wrapping an IError with its description as message; a null error throws
 * NullPointerException.
 */
package com.zendanix.edge.cf.model;

public class SRWRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final IError error;

	public SRWRuntimeException(IError aError) {
		super(aError.getDescription());
		error = aError;
	}

	public IError getError() {
		return error;
	}

}
