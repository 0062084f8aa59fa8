package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

/**
 * Represents a JavaScript function value that can be transferred between Java
 * and JavaScript.
 *
 */
public class JSFunction extends JSValue {

    JSFunction(Object object) {
        super(object);
    }

    /**
     * Invokes JavaScript function with provided arguments.
     *
     * @param object the JSObject object instance
     * @param args   the argument objects
     * @return {@link JSValue} instance
     */
	public JSValue invoke(Object object, Object... args) {
	    // A null receiver stays null. Otherwise a JSValue is unwrapped, and the wrapped value must
	    // be a JsObject.
	    JsObject jsObject = (object == null) ? null: ((JsObject)createFromJSValueObject(object).getJsValue());
		// The arguments are passed through unchanged.
		return new JSValue (((JsFunction)getJsValue()).invoke(jsObject, args));
	}
	
	/**
	 * Checks if the object is JavaScript function.
	 *
	 * @param object the object to check
	 *
	 * @return true if the object is JavaScript function, false otherwise
	 */
	public static boolean isJSFunction(Object object) {
		return (object instanceof JsFunction);
	}
}
