/*
 * Chooses how JavaScript execution on a SwtSwingBrowser is serialized, based on two settings read
 * once when the class loads. The static block loads the settings and logs the result, and
 * SynchFunctionFactory returns one of four strategies. synchFunc wraps an arbitrary call in a lock
 * on a JsObject's frame. Class loading needs Activator.getDefault() and its config and logger
 * services to be available.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsObject;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public class SynchUtils {

	public static final boolean FRAME_SYNCH;
	private static final String BROWSER_PROP = "browserSynch";
	private static final String FRAME_PROP = "browserFrameSynch";
	private static final boolean BROWSER_SYNCH_FULL;
	private static final boolean BROWSER_SYNCH_NONE;

	static {

		// Reads a bundle-local config property and falls back to the JVM system property only when
		// the key is missing; either path may return null.
		Function<String, String> getProp = prop -> {
			try {
				return ((IConfigService) Activator.getDefault().getServiceReference(IConfigService.class))
						.getLocalProperty(prop, Activator.getDefault().getBundle().getSymbolicName());
			} catch (ConfigKeyNotFoundException cknfe) {
				return System.getProperty(prop);
			}
		};

		// Boolean.valueOf ignores case, so "TRUE" enables frame locking; a missing value or any
		// other text gives false.
		FRAME_SYNCH = Optional.ofNullable(getProp.apply(FRAME_PROP)).map(Boolean::valueOf).orElse(false);
		String browserPropValue = getProp.apply(BROWSER_PROP);
		// Matching ignores case; a missing value or any other text leaves both flags false.
		BROWSER_SYNCH_FULL = Optional.ofNullable(browserPropValue).filter(v -> "full".equalsIgnoreCase(v)).isPresent();
		BROWSER_SYNCH_NONE = Optional.ofNullable(browserPropValue).filter(v -> "none".equalsIgnoreCase(v)).isPresent();

		((ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class))
				.info(String.format("Browser synchronization: %s/%s/%s", FRAME_SYNCH, BROWSER_SYNCH_FULL,
						BROWSER_SYNCH_NONE));
	}

	static class SynchFunctionFactory {

		/**
		 * Locks on the main Frame object, so only scripts running on the same frame are
		 * serialized. Like every strategy here, it returns null when checkMainFrameSet reports
		 * that no main frame is set.
		 */
		private BiFunction<SwtSwingBrowser, String, Object> fFrameSynch = (b, javaScript) -> {
			if (!b.checkMainFrameSet("execute JavaScript: " + javaScript))
				return null;
			Frame frame = b.getMainFrame();
			synchronized (frame) {
				return frame.executeJavaScript(javaScript);
			}
		};

		/**
		 * Locks on the browser itself, so all scripts run through one browser are serialized.
		 */
		private BiFunction<SwtSwingBrowser, String, Object> fBrowserFullSynch = (b, javaScript) -> {
			if (!b.checkMainFrameSet("execute JavaScript: " + javaScript))
				return null;
			synchronized (b) {
				return b.getMainFrame().executeJavaScript(javaScript);
			}
		};

		private BiFunction<SwtSwingBrowser, String, Object> fBrowserNoneSynch = (b, javaScript) -> {
			if (!b.checkMainFrameSet("execute JavaScript: " + javaScript))
				return null;
			return b.getMainFrame().executeJavaScript(javaScript);
		};

		/**
		 * This is the default strategy. It locks on the browser only for scripts that contain the
		 * text serviceName: "connector", and runs everything else without a lock.
		 */
		private BiFunction<SwtSwingBrowser, String, Object> fBrowserPartialSynch = (b, javaScript) -> {
			if (!b.checkMainFrameSet("execute JavaScript: " + javaScript))
				return null;
			if (javaScript.contains("serviceName: \"connector\"")) {
				synchronized (b) {
					return b.getMainFrame().executeJavaScript(javaScript);
				}
			} else {
				return b.getMainFrame().executeJavaScript(javaScript);
			}
		};

		/**
		 * Frame locking takes precedence. For example, browserFrameSynch=true with
		 * browserSynch=none still gives fFrameSynch.
		 */
		public BiFunction<SwtSwingBrowser, String, Object> getSynchFunction() {
			if (FRAME_SYNCH) {
				return fFrameSynch;
			} else if (BROWSER_SYNCH_FULL) {
				return fBrowserFullSynch;
			} else if (BROWSER_SYNCH_NONE) {
				return fBrowserNoneSynch;
			} else {
				return fBrowserPartialSynch;
			}
		}
	}


	/**
	 * Holds the lock on the JsObject's frame while the supplier runs and returns its result,
	 * matching the lock used by fFrameSynch.
	 */
	static BiFunction<Supplier<?>, JsObject, Object> synchFunc = (supplier, jsObject) -> {
		synchronized (jsObject.frame()) {
			return supplier.get();
		}
	};

}
