package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.js.Json;

import java.util.List;
import java.util.function.Supplier;

/**
 * Represents JavaScript object values that can be transferred between Java and
 * JavaScript. A JavaScript Object must be converted to {@link JSValue} or one
 * of the child types {@link JSArray}, {@link JSObject} or {@link JSFunction}.
 *
 */
public class JSValue {

    /**
     * Wraps the given raw value.
     */
    JSValue(Object object) {
        // The type checks below recognize null, String, Boolean, Double, JsObject, JsFunction and
        // a Java List used as an array.
        this.jsValue = object;
    }

    /**
     * Later accessors see the new value. Wrappers already made by getObject, getArray or
     * getFunction keep the old one.
     */
    public void set(Object object) {
        jsValue = object;
    }

    /**
     * Returns null for null, the same instance for a JSValue without copying it, and otherwise a
     * new wrapper.
     */
    public static JSValue createFromJSValueObject(Object object) {
        if (object != null) {
            JSValue jsobject;
            if (object instanceof JSValue) {
                jsobject = (JSValue) object;
            } else {
                jsobject = new JSValue(object);
            }
            return jsobject;
        }
        return null;
    }

    Object getJsValue() {
        return this.jsValue;
    }

    /**
     * Returns true if this is Undefined JavaScript value, false otherwise.
     */
    public boolean isUndefined() {
        // Null counts as both undefined and null, so the two cannot be told apart here.
        if (jsValue == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this is JavaScript Object value, false otherwise.
     */
    public boolean isObject() {
        return (jsValue instanceof JsObject);
    }

    /**
     * Returns true if this is Null JavaScript value, false otherwise.
     */
    public boolean isNull() {
        if (jsValue == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if this is String JavaScript value, false otherwise.
     */
    public boolean isString() {
        return (jsValue instanceof String);
    }

    /**
     * Returns true if this is Boolean JavaScript value, false otherwise.
     */
    public boolean isBoolean() {
        return (jsValue instanceof Boolean);
    }

    /**
     * Returns true if this is Number JavaScript value, false otherwise.
     */
    public boolean isNumber() {
        // Only Double counts as a number. An Integer or Long wrapped from Java reports false.
        return (jsValue instanceof Double);
    }

    /**
     * Returns true if this is Function JavaScript value, false otherwise.
     */
    public boolean isFunction() {
        return (jsValue instanceof JsFunction);
    }

    /**
     * Returns true if this is Array JavaScript value, false otherwise.
     */
    public boolean isArray() {
        return isArray(jsValue);
    }

    public static boolean isArray(Object object) {
        if (object instanceof JsObject) {
            JsObject jsObject = (JsObject) object;
            Supplier<List<String>> s = () -> {
                List<String> names = jsObject.ownPropertyNames();
                
                return names;
            };
            
            List<String> names = SynchUtils.FRAME_SYNCH ? (List<String>) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
            
            // an object counts as an array when it has an own length and all its other own property names are indexes
            if (names != null && names.contains("length") && names.stream().filter(i -> i.matches("\\d+") || i.equals("length")).count() == names.size()) {
                return true;
            }
        } else if (object instanceof List) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns the value of JavaScript Boolean.
     */
    public boolean getBooleanValue() {
        // These casts throw ClassCastException on the wrong type and NullPointerException on null.
        // Check the matching isX first.
        return (boolean) jsValue;
    }

    /**
     * Returns the value of JavaScript Number.
     */
    public double getNumberValue() {
        return (double) jsValue;
    }

    /**
     * Returns the value of JavaScript String.
     */
    public String getStringValue() {
        return (String) jsValue;
    }

    /**
     * Returns the value of JavaScript Object.
     */
    public JSObject getObject() {
        // These getters wrap the raw value without a type check.
        return new JSObject(jsValue);
    }

    /**
     * Returns the value of JavaScript Function.
     */
    public JSFunction getFunction() {
        return new JSFunction(jsValue);
    }

    /**
     * Returns the value of JavaScript Array.
     */
    public JSArray getArray() {
        return new JSArray(jsValue);
    }

    /**
     * Returns the value as a string; JavaScript objects are serialized to JSON.
     */
    @Override
    public String toString() {
        if (isObject()) {
            JsObject jsObject = (JsObject) jsValue;

            // JSON needs the frame that owns the object. Other values use Java toString, and a
            // missing value gives "null".
            Json json = jsObject.frame().json();
            return json.stringify(jsObject);
        } else {
            return String.valueOf(jsValue);
        }
    }

    // fields
    private Object jsValue;

}
