package com.zendanix.edge.platform.optional.browser.js;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * A BrowserFunction used to handle getting the response back  
 * from Java Script function directly into java code.
 */
public class JsCallbackFunction extends BrowserFunction {
	
	private JavaScriptCallback callback;
	
	/**
	 * Constructor for the JsCallbackFunction
	 * 
	 * @param browser browser
	 * @param name java callback function name
	 * @param callback callback receiving the function arguments
	 */
	public JsCallbackFunction(Browser browser, String name, JavaScriptCallback callback) {
		// The superclass constructor registers name as a JavaScript function in the browser.
		super(browser, name);
		this.callback = callback;
	}
	

	@Override
	public Object function(Object[] arguments) {
		callback.function(arguments);
		// The JavaScript caller always receives null; the result reaches Java only through the
		// callback.
		return null;
	}

}
