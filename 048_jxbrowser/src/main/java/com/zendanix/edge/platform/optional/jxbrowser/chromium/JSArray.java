package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.teamdev.jxbrowser.js.JsObject;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Represents a JavaScript array value that can be transferred between Java and
 * JavaScript.
 *
 */
public class JSArray extends JSObject {

	/**
	 * Wraps either a Java List or a JsObject.
	 */
	JSArray(Object object) {
		super(object);
	}

	/**
	 * Returns {@link JSValue} for specified index.
	 *
	 * @param index - the index
	 * @return JSValue the value
	 */
	public JSValue get(int index) {
		Object jsValue = getJsValue();
		// A List is indexed directly, so an out-of-range index throws. A JsObject is read by the
		// property named by the index, and a missing one wraps null.
		if (jsValue instanceof List) {
			return new JSValue(((List<Object>) jsValue).get(index));
		} else {
			JsObject jsObject = (JsObject) jsValue;
			Supplier<Optional<Object>> s = () -> jsObject.property("" + index);
			// With FRAME_SYNCH set, the read goes through SynchUtils.synchFunc for this object;
			// otherwise it runs on the calling thread.
			Optional<Object> value = SynchUtils.FRAME_SYNCH ? (Optional<Object>) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
			return new JSValue(value.orElse(null));
		}
	}

	/**
	 * Returns the values stored under numeric property names as {@link JSValue}
	 * values.
	 *
	 * @return array of JSValue values
	 */
	public List<JSValue> getAll() {
		// Requires a JsObject-backed value; a List-backed value throws ClassCastException.
		JsObject jsObject = (JsObject) getJsValue();
		Supplier<List<JSValue>> s = () -> {
			List<String> names = jsObject.ownPropertyNames();

			// Only all-digit names are kept. For example, "0", "1", "length" gives "0", "1", in
			// ownPropertyNames order.
			List<String> indexes = names.stream().filter(i -> i.matches("\\d+")).collect(Collectors.toList());
			
			return indexes.stream().map(index -> jsObject.property(index).get()).
					map(item -> new JSValue(item)).collect(Collectors.toList());
		};

		return SynchUtils.FRAME_SYNCH ? (List<JSValue>) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
	}

	/**
	 * Returns array length
	 *
	 *
	 * @return length of array
	 */
	public int length() {
		Object jsValue = getJsValue();
		if (jsValue instanceof List) {
			return ((List<Object>) jsValue).size();
		} else {
			// This branch counts only the all-digit own property names.
			JsObject jsObject = (JsObject) jsValue;
			Supplier<Integer> s = () -> {
				List<String> names = jsObject.ownPropertyNames();
				return (int) names.stream().filter(i -> i.matches("\\d+")).count();
			};
			return SynchUtils.FRAME_SYNCH ? (Integer) SynchUtils.synchFunc.apply(s, jsObject) : s.get();
		}
	}
}
