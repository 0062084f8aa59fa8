package com.zendanix.edge.platform.optional.webkit.editors;

import com.zendanix.edge.platform.core.common.utils.StringUtils;
import com.zendanix.edge.platform.core.editor.editors.AbstractAppEditor;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.listeners.PartListenerAdapter2;
import com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.LoadListener;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.listeners.WebkitLoadListener;
import com.zendanix.edge.platform.optional.webkit.factories.WebkitBrowserFactory;
import com.zendanix.edge.platform.optional.webkit.function.ServiceCallback;
import com.zendanix.edge.platform.optional.webkit.handlers.internal.WebkitPartClosingHandler;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;
import com.zendanix.edge.platform.optional.webkit.internal.Messages;
import com.zendanix.edge.platform.optional.webkit.testers.WebkitPropertyTester;
import com.zendanix.edge.platform.optional.webkit.util.BrowserThreadManager;

import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import com.zendanix.edge.platform.core.ui.handlers.IPartClosingHandler;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Subclass from this editor when you need to append new features to the default
 * already provided!
 */
public abstract class AbstractWebkitEditor extends AbstractAppEditor implements
		IJSCapableBrowser {

	public static final String NAME_PARAMETER = "name";
	public static final String WEBKIT_EDITOR_ID_PARAMETER = "com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor";
	public static final String URL_PARAMETER = "url";
	public static final String EDITOR_ID_PARAMETER = "editorId";
	public static final String PERSIST_IND_PARAMETER = "persistInd";
	public static final String JAVASCRIPT_PARAMETER = "javascript";
	/**
	 * Resolved when the class is loaded, so the activator must already be running at that point.
	 */
	private static final ILoggerService logger = getLoggerService();
	private static final String BLANK_PAGE = "about:blank";
	//document.readyState value of a fully loaded page
	private static final String DOCUMENT_COMPLETE_STATE = "complete"; // $NON-NLS

	//html for empty page
	private static final String EMPTY_HTML = "<html><head></head><body></body></html>";
	private boolean webIsInitialised;
	private WebkitBrowser browser;
	/**
	 * Cached navigation state read by the isXxxEnabled helpers and updated only by the load
	 * callbacks. Refresh starts enabled, so reload is offered before any load.
	 */
	private boolean canGoBack = false, canGoForward = false, canReload = true, canStop = false;
	String location = null;
	private String initialUrl;
	PartListenerAdapter2 partListener;
	protected abstract String getHomeUrl() throws Exception;
	Composite clickToLoad;
	private BrowserThreadManager browserThreadManager = new BrowserThreadManager(60L);


	public void createPartControl(final Composite parent) {

		// The browser is created lazily, the first time this editor's part is activated. Until
		// then the click-to-load panel is shown. getPart(false) does not restore a part.
		partListener = new PartListenerAdapter2() {
			public void partActivated(IWorkbenchPartReference partRef) {
				if (partRef.getPart(false) == AbstractWebkitEditor.this) {
					checkCreateAndInitBrowser(parent);
				}
			}
		};
		// The listener is added to this editor's own window, and dispose removes it from there.
		getSite().getWorkbenchWindow().getPartService()
		.addPartListener(partListener);
		// progressAnimation is inherited and must be non-null here.
		progressAnimation.init(parent);
		progressAnimation.createPreloader();
		createClickToLoadPanel(parent);
	}

	private void createClickToLoadPanel(final Composite parent) {
		this.clickToLoad = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		this.clickToLoad.setLayout(layout);

		final Label clickToLoadLabel = new Label(this.clickToLoad, SWT.NONE);
		clickToLoadLabel.setText(Messages.click_to_load_content);
		clickToLoadLabel.setFont(JFaceResources.getBannerFont());
		GridData labelGridData = new GridData();
		labelGridData.grabExcessVerticalSpace = true;
		labelGridData.grabExcessHorizontalSpace = true;
		labelGridData.horizontalAlignment = SWT.CENTER;
		labelGridData.verticalAlignment = SWT.CENTER;
		clickToLoadLabel.setLayoutData(labelGridData);

		// The parent must use a StackLayout, otherwise this cast throws ClassCastException.
		StackLayout parentLayout = (StackLayout) parent.getLayout();
		parentLayout.topControl = this.clickToLoad;
		parent.layout();
	}

	private void checkCreateAndInitBrowser(final Composite parent) {
		// only load the browser when activated
		if (browser == null) {
			createAndInitBrowser(parent);
		}
	}

	private void createAndInitBrowser(final Composite parent) {
		clickToLoad.setVisible(false);
		progressAnimation.showPreloader();
		// bring up the page asynchronously so that the state of the page can be
		// checked after load and the busy indicator turned off.
		this.browserThreadManager.start(() -> {
			// This block runs through browserThreadManager. UI work inside it is posted with
			// Display.asyncExec.
			this.browser = createWebkitBrowser(parent);
			registerLoadListeners();
			logger.info(String.format("Loading url '%s' into new tab.", browser.getURL())); // $NON-NLS-0$
			// A browser that has no URL, or is on about:blank, is sent to the home page. A browser
			// that already holds a page keeps it.
			if (BLANK_PAGE.equals(browser.getURL())
					|| StringUtils.isEmpty(browser.getURL())) {
				home();
			} else {// don't refresh tabs based on previously loaded html
				if (!EMPTY_HTML.equals(browser.getHTML())) {
					browser.refresh();
				}
				final JSValue docState = browser
						.executeJavaScriptAndReturnValue("document.readyState"); // $NON-NLS-0$
				// If readyState is not "complete" yet, the preloader stays up and the init-page
				// flag is not set here.
				if ((docState != null)
						&& DOCUMENT_COMPLETE_STATE.equals(docState
								.getStringValue())) {
					// Do the ui stuff - hide the progress indicator
					Display.getDefault().asyncExec(
							() -> AbstractWebkitEditor.this.progressAnimation
							.hidePreloader(AbstractWebkitEditor.this.browser
									.getBrowserComposite()));
					// the initial page is loaded
					browser.setInitPageLoaded();
				}
			}
		});
	}

	/**
	 * Create browser
	 * 
	 * @param parent
	 * @return a browser instance
	 */
	public WebkitBrowser createWebkitBrowser(final Composite parent) {
		return getWebkitBrowserFactory().create(parent, this,
				this.progressAnimation);
	}

	/**
	 * Registers listeners
	 */
	public void registerLoadListeners() {
		// While a frame loads, location is null, so getCurrentLocation returns null. A failed load
		// keeps the previous location.
		this.browser.addLoadListener(new LoadListener() {
			public void onFinishLoadingFrame() {
				AbstractWebkitEditor.this.webIsInitialised = true;
				AbstractWebkitEditor.this.canReload = true;
				AbstractWebkitEditor.this.canStop = false;
				AbstractWebkitEditor.this.canGoForward = AbstractWebkitEditor.this.browser
						.canGoForward();
				AbstractWebkitEditor.this.canGoBack = AbstractWebkitEditor.this.browser
						.canGoBack();
				AbstractWebkitEditor.this.location = AbstractWebkitEditor.this.browser
						.getURL();
				WebkitPropertyTester.requestPropertiesEvaluation();
			}

			public void onStartLoadingFrame() {
				AbstractWebkitEditor.this.canReload = false;
				AbstractWebkitEditor.this.canStop = true;
				AbstractWebkitEditor.this.location = null;
				WebkitPropertyTester.requestPropertiesEvaluation();
			}

			public void onFailLoadingFrame() {
				AbstractWebkitEditor.this.canReload = true;
				AbstractWebkitEditor.this.canStop = false;
				AbstractWebkitEditor.this.canGoForward = AbstractWebkitEditor.this.browser
						.canGoForward();
				AbstractWebkitEditor.this.canGoBack = AbstractWebkitEditor.this.browser
						.canGoBack();
				WebkitPropertyTester.requestPropertiesEvaluation();
			}
		});
		// use this flag in util class to trigger back, forward etc. operations
		webIsInitialised = false;
	}

	public void setFocus() {
		if (browser != null) {
			browser.setFocus();
		}
	}

	private static ILoggerService getLoggerService() {
		return Activator.getDefault().getLoggerService();
	}

	/**
	 * Perform the go back action.
	 */
	public void back() {
		// Checks the cached flag, refreshed only on finish or fail callbacks, not a live query of
		// the browser.
		if ((this.browser != null) && isBackEnabled()) {
			this.browser.goBack();
		}
		// Evaluation is requested even when no navigation happened, so command state is re-read
		// either way.
		WebkitPropertyTester.requestPropertiesEvaluation();
	}

	/**
	 * Perform the go forward action.
	 */
	public void forward() {
		if ((this.browser != null) && isForwardEnabled()) {
			this.browser.goForward();
		}
		WebkitPropertyTester.requestPropertiesEvaluation();
	}

	/**
	 * Perform the stop action
	 */
	public void stop() {
		if (this.browser != null) {
			// hidePreloader acts only while the browser is not yet initialized.
			hidePreloader();
			this.browser.stop();
			WebkitPropertyTester.requestPropertiesEvaluation();
		}
	}

	/**
	 * Perform the refresh action
	 */
	public void refresh() {
		if (this.browser != null) {
			this.browser.reload();
			WebkitPropertyTester.requestPropertiesEvaluation();
		}
	}

	/**
	 * Perform the go to home action
	 */
	public void home() {
		// A failure in getHomeUrl is logged and swallowed, so no navigation happens.
		try {
			loadUrl(getHomeUrl());
		} catch (Exception e) {
			logger.severe("Error occurred while navigating to the home page", e);
		}
	}

	/**
	 * Handle the request to print
	 */
	public void print() {
		if (this.browser != null) {
			this.browser.print();
		}
	}

	/**
	 * Copy selection in web page
	 */
	public void copy() {
		if (this.browser != null) {
			this.browser.copy();
		}
	}

	/**
	 * Paste selection in web page
	 */
	public void paste() {
		if (this.browser != null) {
			this.browser.paste();
		}
	}

	public void loadUrl(String url) {
		loadUrl(url, null, null);
	}

	public void loadUrl(String url, String postData) {
		loadUrl(url, postData, null);
	}

	/**
	 * Loads a url into browser. The postdata argument can be used to make a
	 * POST request.
	 * 
	 * @param url
	 * @param postData
	 * @param extraHeaders
	 *            additional http headers
	 */
	public void loadUrl(String url, String postData, Map<String, String> extraHeaders) {
		if (this.browser != null) {
			// initialUrl holds the most recent URL passed in, not the first one. It stays
			// unchanged while there is no browser.
			this.initialUrl = url;
			browser.loadURL(url, postData, extraHeaders);
			WebkitPropertyTester.requestPropertiesEvaluation();
		}
	}

	/**
	 * UI Helper to ensure the back control is shown in an accurate state
	 * 
	 * @return all the back control to be enabled
	 */
	public boolean isBackEnabled() {
		return this.canGoBack;
	}

	/**
	 * UI Helper to ensure the forward control is shown in an accurate state
	 * 
	 * @return all the forward control to be enabled
	 */
	public boolean isForwardEnabled() {
		return this.canGoForward;
	}

	/**
	 * UI Helper to ensure the stop control is shown in an accurate state
	 * 
	 * @return all the stop control to be enabled
	 */
	public boolean isStopEnabled() {
		return this.canStop;
	}

	/**
	 * UI Helper to ensure the refresh control is shown in an accurate state
	 * 
	 * @return all the refresh control to be enabled
	 */
	public boolean isRefreshEnabled() {
		return this.canReload;
	}

	/**
	 * UI Helper to ensure the debugger control is shown in an accurate state.
	 * 
	 * Current implementation won't allow the Chromium Dev Tools Debugger to be
	 * called from within the editor.
	 * 
	 * @return false for all debugger control to be disabled
	 */
	public boolean isDebuggerEnabled() {
		return false;
	}

	/**
	 * Removes the part listener and disposes the browser.
	 */
	@Override
	public void dispose() {
		if (this.partListener != null) {
			getSite()
			.getWorkbenchWindow()
			.getPartService()
			.removePartListener(this.partListener);
		}

		if (this.browser != null) {
			// Wait until the browser has stopped before disposing it
			this.browser.stopAndWaitTillDone();
			this.browser.dispose();
			this.browser = null;
		}

		// Runs even when no browser was ever created.
		progressAnimation.hideProgress();

		super.dispose();
	}

	/**
	 * Returns the current location
	 * 
	 * @return the current location, or null if there is no browser
	 */
	protected String getCurrentLocation() {
		return this.browser != null ? this.location : null;
	}

	/**
	 * @return true until a frame has finished loading
	 */
	public boolean isPageLoading() {
		return !this.webIsInitialised;
	}

	/**
	 * Execute JavaScript code in browser frame
	 * 
	 * @param js
	 *            code to execute
	 */
	@Override
	public void executeJavaScript(final String js) {
		// No null check: the browser must exist by the time the thread manager runs this.
		this.browserThreadManager.wait(() -> {
			this.browser.executeJavaScript(js);
		});
	}

	/**
	 * Gets service call back
	 * 
	 * @return service call back
	 */
	public ServiceCallback getServiceCallback() {
		return browser != null ? browser.getServiceCallback() : null;
	}

	/**
	 * Load a content
	 * 
	 * @param content
	 */
	protected void loadContent(String content) {
		loadContent(content, null, null);
	}

	/**
	 * Loads HTML content into browser.
	 * 
	 * @param content
	 * @param textEncoding
	 * @param baseURL
	 */
	protected void loadContent(String content, String textEncoding,
			String baseURL) {
		if (this.browser != null) {
			browser.loadHTML(content, textEncoding, baseURL);
		}
	}

	/**
	 * Gets content
	 * 
	 * @return content if webkit browser created or empty string if not
	 */
	public String getContent() {
		return this.browser != null ? this.browser.getHTML() : "";
	}

	/**
	 * @see com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser#isInitialized()
	 */
	public boolean isInitialized() {
		return this.browser != null ? browser.isInitialized() : false;
	}

	private void hidePreloader() {
		if (!isInitialized()) {
			// Reached only from stop(), after its null check. A null browser would throw here.
			this.progressAnimation.hidePreloader(browser.getBrowserComposite());
		}
	}

	WebkitBrowserFactory getWebkitBrowserFactory() {
		return new WebkitBrowserFactory();
	}

	public String getInitialUrl() {
		return this.initialUrl;
	}

	/**
	 * Register a load listener
	 * 
	 * @param loadlistener
	 */
	public void registerLoadListener(final WebkitLoadListener loadlistener) {
		browserThreadManager.wait(() -> {
			browser.addLoadListener(loadlistener);
		});
	}

	@Override
	public Object getAdapter(final Class adapter) {
		if (IPartClosingHandler.class.equals(adapter)) {
			// The handler gets the current browser reference, which is null if none has been
			// created yet.
			return new WebkitPartClosingHandler(browser);
		}
		return super.getAdapter(adapter);
	}
}
