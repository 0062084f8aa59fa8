package com.zendanix.edge.prov2.client.launcher.exception;

/**
 * Exception thrown if any of Launcher Mandatory Parameters is not found Ex.
 * Launcher Property File could not find as null or a path is empty Ex. Install
 * Directory could not find as null or a path is empty
 */
public class MandatoryLauncherParamNotFoundException extends Exception {

	private static final long serialVersionUID = -8121559549238947307L;

	/**
	 * Checked, so callers must handle a missing mandatory launcher parameter explicitly.
	 */
	public MandatoryLauncherParamNotFoundException(String errorMessage) {
		super(errorMessage);
	}

}
