package com.zendanix.edge.platform.optional.webkit.editors.listeners.internal;

import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListener;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;
import com.zendanix.edge.platform.optional.webkit.testers.WebkitPropertyTester;

/**
 *
 * Abstraction of base listener implementation, use this instead of {@link LoadListenerAdapter} to not have default implementation of new events added in core.
 *
 */
public abstract class AbstractProgressListener implements LoadListener {

	/** Progress indicator */
	protected ProgressAnimation progressAnimation;
	/** just created browser reference */
	protected WebkitBrowser browser;

	/**
	 * Constructor
	 * @param progressAnimation - progress indicator
	 * @param browser - reference
	 **/
	public AbstractProgressListener(ProgressAnimation progressAnimation, WebkitBrowser browser) {
		super();
		this.progressAnimation = progressAnimation;
		this.browser = browser;
	}

	/**
	 * Requests re-evaluation of the webkit properties
	 */
	protected void requestEvaluation() {
		// Delegates to a static request on WebkitPropertyTester, so it is not limited to this
		// listener's browser.
		WebkitPropertyTester.requestPropertiesEvaluation();
	}

	/**
	 * @return LoggerServices instance
	 */
	protected ILoggerService getLoggerService() {
		// Looked up through the activator on each call instead of being stored in a field.
		return Activator.getDefault().getLoggerService();
	}
}
