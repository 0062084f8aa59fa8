package com.zendanix.edge.platform.optional.browser.js;

/**
 * Asynchronous callback used as callback to Java Script Function. 
 */
public class JavaScriptCallback {

	/**
	 * Never reset once set; later single-argument calls only replace the response.
	 */
	private boolean isCompleted = false;
	private String jsonResponse;
		
	/**
	 * Checks if the callback was completed
	 * 
	 * @return true if callback was completed, else false
	 */
	public boolean isCompleted() {
		return isCompleted;
	}
	
	
	/**
	 * Retrieves the json response associated with the callback
 	 * 
	 * @return json response
	 */
	public String getJsonResponse() {
		return jsonResponse;
	}
	
	
	/**
	 * This method is called on the JavaScript function result and marks the function as completed
	 * 
	 * @param arguments functions arguments, expected only one argument - JSON response 
	 */
	public void function(Object[] arguments) {
		// Any other argument count is ignored and the callback stays incomplete; a single
		// non-string argument throws ClassCastException.
		if(arguments != null && arguments.length == 1) {
			jsonResponse = (String)arguments[0];
			isCompleted = true;
		}
	}
}
