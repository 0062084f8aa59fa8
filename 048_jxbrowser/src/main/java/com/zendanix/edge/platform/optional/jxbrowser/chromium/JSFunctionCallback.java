package com.zendanix.edge.platform.optional.jxbrowser.chromium;

/**
 * Callback {@code interface} definition for handling JavaScript functions
 * called from JavaScript side.
 *
 */
public interface JSFunctionCallback {

	/**
	 * Invoked when JavaScript function called.
	 * 
	 * Function arguments are supplied as an array parameter.
	 *
	 * @param args the arguments array
	 * 
	 * @return a function return
	 */
	public Object invoke(Object... args);

}
