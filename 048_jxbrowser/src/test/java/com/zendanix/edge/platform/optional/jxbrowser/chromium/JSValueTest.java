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
		browser.navigation().loadHtml("<html><body>page</body></html>"); //$NON-NLS-1$
		JSObject window = JSValue.createFromJSValueObject(browser.mainFrame().get().executeJavaScript("window")) //$NON-NLS-1$
				.getObject();

		assertTrue(window.setProperty("title", "page")); //$NON-NLS-1$ //$NON-NLS-2$
		window.setProperty("count", 3.0); //$NON-NLS-1$
		window.setProperty("shown", true); //$NON-NLS-1$
		window.setProperty("twice", (JsFunctionCallback) args -> args[0] + " " + args[0]); //$NON-NLS-1$ //$NON-NLS-2$

		assertTrue(window.getProperty("title").isString()); //$NON-NLS-1$
		assertEquals("page", window.getProperty("title").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3.0, window.getProperty("count").getNumberValue()); //$NON-NLS-1$
		assertTrue(window.getProperty("shown").getBooleanValue()); //$NON-NLS-1$
		assertTrue(window.getProperty("twice").isFunction()); //$NON-NLS-1$
		assertEquals("la la", window.invokeMethod("twice", "la").getStringValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertNull(window.invokeMethod("title")); //$NON-NLS-1$
		assertTrue(window.getProperty("missing").isUndefined()); //$NON-NLS-1$
		assertFalse(window.hasProperty("missing")); //$NON-NLS-1$

		// the same object again; numbers come back as text with their fraction
		window = JSValue.createFromJSValueObject(browser.mainFrame().get().executeJavaScript("window")).getObject(); //$NON-NLS-1$
		window.setProperty("shown", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
		window.setProperty("twice", "no"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Map.of("title", "page", "count", "3.0", "shown", "yes", "twice", "no"), window.getProperties()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

		JSValue list = JSValue.createFromJSValueObject(List.of("a", "b")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(list.isArray());
		assertEquals(2, list.getArray().length());
		assertEquals("b", list.getArray().get(1).getStringValue()); //$NON-NLS-1$
	}
}
