package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.js.JsObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Represents a JavaScript object value that can be transferred between Java
 * and JavaScript.
 *
 */
@SuppressWarnings("unchecked")
public class JSObject extends JSValue {

	public JSObject(Object object) {
		super(object);
	}
	
	/**
	 * Wraps without a type check. Each accessor casts to JsObject, so a wrong type fails only when
	 * an accessor is used.
	 */
	public static JSObject convert(Object object) {
	    return new JSObject(object);
	}

	/**
	 * Returns properties as a {@link Map} of names to string values; numbers are
	 * converted to strings.
	 *
	 * @return properties as a map
	 */
	public Map<String, String> getProperties() {
		JsObject jsObject =  (JsObject)getJsValue();
		Supplier<Map<String, String>> s = () -> {
			Map<String, String> properties = new HashMap<>();
			
			List<String> names = jsObject.propertyNames();
			for (String name : names) {
				JSValue jsValue = new JSValue(jsObject.property(name).orElse(null));
				// Numbers go through double, so 3 becomes "3.0". A missing value maps to null. A
				// boolean or object value is converted with String.valueOf.
				if (jsValue.isNumber()) {
					properties.put(name, "" + jsValue.getNumberValue());
				} else if (jsValue.getJsValue() == null || jsValue.getJsValue() instanceof String) {
					properties.put(name, jsValue.getStringValue());
				} else {
					properties.put(name, String.valueOf(jsValue.getJsValue()));
				}
			}
			
			return properties;
		};
		
		return SynchUtils.FRAME_SYNCH ? (Map<String, String>) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
	}
	
	/**
	 * Returns property.
	 *
	 * @param key the property key
	 * @return property value, wrapping null if the property doesn't exist
	 */
	public JSValue getProperty(String key) {
		JsObject jsObject =  (JsObject)getJsValue();
		Supplier<Optional<Object>> s = () -> jsObject.property(key);
		// A missing property yields a wrapper around null, which reports both isNull and
		// isUndefined.
		Optional<Object> property = SynchUtils.FRAME_SYNCH ? (Optional<Object>) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
		return new JSValue(property.orElse(null));
	}

	/**
	 * Checks if property exists.
	 *
	 * @param key the property key
	 *
	 * @return true if property with 'key' exists, false otherwise.
	 */
	public boolean hasProperty(String key) {
		JsObject jsObject =  (JsObject)getJsValue();
		Supplier<Boolean> s = () -> jsObject.hasProperty(key);
		return SynchUtils.FRAME_SYNCH ? (Boolean) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
	}

	/**
	 * Set property.
	 *
	 * @param key   the property key
	 * @param value the property value
	 *
	 * @return true if success, otherwise false
	 */
	public boolean setProperty(String key, Object value) {
		JsObject jsObject =  (JsObject)getJsValue();
		Supplier<Boolean> s = () -> jsObject.putProperty(key, value);
		return SynchUtils.FRAME_SYNCH ? (Boolean) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
	}

	/**
	 * Invokes method with this object as the receiver.
	 *
	 * @param methodName the method name
	 * @param parameters the method parameters
	 * @return return value, or null if the property is not a function
	 */
	public JSValue invokeMethod(String methodName, Object... parameters) {
		JsObject jsObject =  (JsObject)getJsValue();
		// Under FRAME_SYNCH, the lookup and the call run inside one synchFunc call, and
		// getProperty nests a second one.
		Supplier<JSValue> s = () -> {
			JSValue method = getProperty(methodName);
			
			if (method.isFunction()) {
				// Passing this makes createFromJSValueObject return it as is, so the receiver is
				// this object's own JsObject.
				return method.getFunction().invoke(this, parameters);
			}
			// The caller gets null, not a wrapper, when the property is missing or is not a
			// function.
			return null;
		};
		
		return SynchUtils.FRAME_SYNCH ? (JSValue) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
	}
	
	/**
	 * Checks if the object is JavaScript object.
	 *
	 * @param object the object to check
	 *
	 * @return true if the object is JavaScript object, false otherwise
	 */
	public static boolean isJSObject(Object object) {
		return (object instanceof JsObject);
	}
}
