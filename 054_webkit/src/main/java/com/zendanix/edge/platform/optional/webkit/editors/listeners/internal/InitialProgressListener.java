/*
 * Watches the first page load of a Webkit browser. When a frame finishes with a URL other than
 * about:blank or with non-empty HTML, it hides the preloader and marks the page as loaded on both
 * itself and the browser. A failed load hides the preloader and shows error HTML. Each requested
 * or redirect URL goes, on the UI thread, to a privacy-policy notification command, until the
 * command's result map reports that the initial URL was determined and processed.
 */
package com.zendanix.edge.platform.optional.webkit.editors.listeners.internal;

import com.zendanix.edge.platform.core.common.utils.StringUtils;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 *
 * The internal class responsible for closing the preloader after the initial page load is finished
 * and for triggering the privacy policy notification for the initial URL.
 *
 */
public class InitialProgressListener extends AbstractProgressListener {
	private ILoggerService logger = Activator.getDefault().getLoggerService();

	private static final String PP_NOTIFICATION_CMD_ID = "com.zendanix.edge.platform.optional.display.notification.pp"; //$NON-NLS-1$
	private static final String LOCATION_PARAM = "location"; //$NON-NLS-1$
	private static final String WAS_INITIAL_URL_DETERMINED_AND_PROCESSED_PARAM = "wasInitialURLDeterminedAndProcessed"; //$NON-NLS-1$
	private static final String EVENT_REQUESTED_URL = "event.requested.url"; //$NON-NLS-1$
	private static final String EVENT_NEW_REDIRECT_URL = "event.new.redirect.url"; //$NON-NLS-1$

	/**
	 * Set only after a successful finish and read through hasInitPageLoaded.
	 */
	private boolean initPageLoaded;

	/* if the first URL has been determined and processed, no need for further initial URL tracking */
	private boolean wasInitialURLDeterminedAndProcessed;

    public InitialProgressListener(ProgressAnimation progressAnimation, WebkitBrowser browser) {
		super(progressAnimation, browser);
	}

    public boolean hasInitPageLoaded() {
		return initPageLoaded;
	}

	@Override
	public void onFinishLoadingFrame() {
		// A finish at about:blank with empty HTML leaves the preloader showing, while about:blank
		// carrying HTML still counts as loaded.
		if (!"about:blank".equals(browser.getURL()) || !StringUtils.isEmpty(browser.getHTML())) { //$NON-NLS-1$
			hidePreloader();
			initPageLoaded = true;
			this.browser.setInitPageLoaded();
		}
	}

	@Override
	public void onStartLoadingFrame() {
	}

	@SuppressWarnings("hiding")
	@Override
	public void onBeforeURLRequest(Map<String, String> data) {
		invokePrivacyPolicyNotification(data.get(EVENT_REQUESTED_URL));
	}

	@Override
	public void onBeforeRedirect(Map<String, String> data) {
		invokePrivacyPolicyNotification(data.get(EVENT_NEW_REDIRECT_URL));
	}

	private void invokePrivacyPolicyNotification(final String location) {
		// This check stops new work being queued once the flag is set. The check is repeated on
		// the UI thread because an earlier queued run may set the flag before this one runs.
		if (!wasInitialURLDeterminedAndProcessed) {
			new UiThreadInvoker<Void>() {

				@Override
				protected Void invoke() {
					triggerPrivacyPolicyNotification(location);
					return null;
				}
			}.asyncExec();
		}
	}

	private void triggerPrivacyPolicyNotification(String location) {
		if (!wasInitialURLDeterminedAndProcessed) {
			try {
				executeCommand(getCommand(), getCommandParameters(location));
			} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException | NullPointerException e) {
				logger.warning("Command execution failed. " + e.getMessage());
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void executeCommand(Command command, Map<String, String> commandParameters) throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException {
		// The cast needs the handler to return a Map, and its flag entry decides whether later
		// URLs still trigger the notification.
		Map executionResult = (Map) command.executeWithChecks(getExecutionEvent(command, commandParameters));
		wasInitialURLDeterminedAndProcessed = (Boolean) executionResult.get(WAS_INITIAL_URL_DETERMINED_AND_PROCESSED_PARAM);
	}

	private Command getCommand() {
		return Activator.getCommandService().getCommand(PP_NOTIFICATION_CMD_ID);
	}

	private Map<String, String> getCommandParameters(String location) {
		return Collections.singletonMap(LOCATION_PARAM, location);
	}

	private Widget getTrigger() {
		return browser.getBrowserComposite();
	}

	/**
	 * The browser composite is the trigger and this listener is the application context.
	 */
	private ExecutionEvent getExecutionEvent(@SuppressWarnings("rawtypes") Command command, Map<String, String> commandParams) {
		return new ExecutionEvent(command, commandParams, getTrigger(), this);
	}

	@Override
	public void onFailLoadingFrame() {

		hidePreloader();

		this.browser.loadErrorHtml();
	}

	private void hidePreloader() {
		// Runs later on the UI thread, and if the composite was disposed by then, only the
		// progress is hidden.
		Display.getDefault().asyncExec(() -> {
			if (browser.getBrowserComposite().isDisposed()) {
				progressAnimation.hideProgress();
			} else {
				progressAnimation.hidePreloader(browser.getBrowserComposite());
			}
		});
	}
}
