package com.zendanix.edge.platform.optional.webkit.function;

/**
 * Class which allow us to use an asynchronous service call and holds its
 * result.
 */
public class ServiceCallback {
	/**
	 * Stays null until callback() is called. Each call overwrites the previous value.
	 */
	private String callbackVal = null;

	/**
	 * Sets value.
	 * 
	 * @param callbackVal result of service call.
	 */
	public void callback(String callbackVal) {
		this.callbackVal = callbackVal;
	}

	/**
	 * Returns result of service call.
	 * 
	 * @return result of service call or null if result is not still available.
	 */
	public String getCallbackVal() {
		return callbackVal;
	}

}
