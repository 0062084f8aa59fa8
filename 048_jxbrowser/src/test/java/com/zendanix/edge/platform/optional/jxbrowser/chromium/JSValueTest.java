/*
 * Drives the JSValue, JSObject and JSArray wrappers over a browser engine's script values. The
 * bundle's Activator is started with no-op logger and config services, and an off-screen browser
 * loads a small page. The page's window object is wrapped to set and read strings, numbers,
 * booleans and a Java callback. A hand-built object then checks how arrays are recognised.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;
import com.zendanix.edge.testsupport.OsgiTestSupport;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.js.JsFunctionCallback;
import com.teamdev.jxbrowser.js.internal.JsObjectImpl;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The wrappers over the browser component's script values, behind the licence check: the component is created
 * directly (no licence key is read), and values go to and from its page's global object through the wrappers.
 */
class JSValueTest {

	private static final OsgiTestSupport osgi = new OsgiTestSupport();

	@BeforeAll
	static void startBundle() throws Exception {
		osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
		osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.noop(IConfigService.class));
		new Activator().start(osgi.context);
	}

	@Test
	void valuesAndFunctionsPassBetweenJavaAndThePageObjects() {
		Browser browser = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN).build()).newBrowser();
		browser.navigation().loadHtml("<html><body>page</body></html>");
		// executeJavaScript("window") gives the page's global object; createFromJSValueObject
		// wraps it and getObject turns it into a JSObject.
		JSObject window = JSValue.createFromJSValueObject(browser.mainFrame().get().executeJavaScript("window"))
				.getObject();

		assertTrue(window.setProperty("title", "page"));
		window.setProperty("count", 3.0);
		window.setProperty("shown", true);
		// The callback returns its first argument twice, joined by a space, so invoking it with
		// "la" gives "la la".
		window.setProperty("twice", (JsFunctionCallback) args -> args[0] + " " + args[0]);

		assertTrue(window.getProperty("title").isString());
		assertEquals("page", window.getProperty("title").getStringValue());
		assertEquals(3.0, window.getProperty("count").getNumberValue());
		assertTrue(window.getProperty("shown").getBooleanValue());
		assertTrue(window.getProperty("twice").isFunction());
		assertEquals("la la", window.invokeMethod("twice", "la").getStringValue());
		// Invoking a property that is not a function gives null instead of failing.
		assertNull(window.invokeMethod("title"));
		// A missing property reads as undefined and prints as "null", yet does not count as
		// present.
		assertTrue(window.getProperty("missing").isUndefined());
		assertEquals("null", window.getProperty("missing").toString());
		assertFalse(window.hasProperty("missing"));

		// the same object again; numbers come back as text with their fraction
		window = JSValue.createFromJSValueObject(browser.mainFrame().get().executeJavaScript("window")).getObject();
		// Replacing the boolean and the function with strings lets getProperties be compared
		// against a plain string map.
		window.setProperty("shown", "yes");
		window.setProperty("twice", "no");
		assertEquals(Map.of("title", "page", "count", "3.0", "shown", "yes", "twice", "no"), window.getProperties());

		// A Java List is wrapped as an array whose elements keep their order.
		JSValue list = JSValue.createFromJSValueObject(List.of("a", "b"));
		assertTrue(list.isArray());
		assertEquals(2, list.getArray().length());
		assertEquals("b", list.getArray().get(1).getStringValue());
	}

	@Test
	void aPageArrayIsAnArrayOfItsElements() {
		// a page's array has its index properties and its own length property
		JsObjectImpl array = new JsObjectImpl(null);
		// Keys "0" and "1" with a length of 2.0 make the object an array of 2; an object without
		// them is not one.
		array.putProperty("0", "a");
		array.putProperty("1", "b");
		array.putProperty("length", 2.0);

		assertTrue(JSValue.isArray(array));
		assertEquals(2, new JSArray(array).length());
		assertFalse(JSValue.isArray(new JsObjectImpl(null)));
	}
}
