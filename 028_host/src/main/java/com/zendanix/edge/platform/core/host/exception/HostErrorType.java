/*
 * Lists the kinds of host failure, each with a fixed readable message that HostException uses as
 * its exception message while keeping the constant as its error type.
 */
package com.zendanix.edge.platform.core.host.exception;

public enum HostErrorType {
	SHARED_API_NOT_INITIALIZED("Sabre Shared Session API was not initialized correctly."),

	SESSION_LOCKED_BY_CURRENT_THREAD("You are already owner of the lock"), 
	SESSION_LOCKED_BY_OTHER_THREAD("Session is already locked by another thread"),
	SESSION_LOCKING_UNKNOWN_ERROR("Session could not be locked, because of unknown error"), 
	SESSION_UNLOCK_NO_LOCK("Session is already unlocked"),
	SESSION_UNLOCK_UNKNOWN_ERROR("Session could not be unlocked, because of unknown error"),

	UNKNOWN_LOCK_UNLCOK_ERROR("Unkown error during locking/unlocking session occured."),

	CONNECTION_ERROR("Connection error occured during accessing Sabre Host"),
	
	API_EXECUTION_ERROR("There was an error while calling API method from another thread"),

	SESSION_SIGN_IN_ERROR("User is not logged in"),
	
	/**
	 * HostException also assigns FLOW_ERROR when it is built from a free-form message string
	 * rather than from a constant.
	 */
	FLOW_ERROR("Error from flow");
	

	private String value;

	private HostErrorType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
}
