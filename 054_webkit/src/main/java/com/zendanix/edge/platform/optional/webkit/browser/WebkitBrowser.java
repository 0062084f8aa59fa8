/*
 * Wraps an embedded browser in an SWT composite and adds a context menu, cross-thread navigation
 * and page loading, and a generated error page. Navigation, clipboard, print and load calls are
 * queued on the SWT display thread with asyncExec, so they return before the work is done. The
 * initPageLoaded flag links the parts: each URL or HTML load clears it, a load listener elsewhere
 * sets it through setInitPageLoaded, and executeJavaScript holds scripts back until it is set. URL
 * loads also need setInitialized(true) first. The browser type comes from a local config property
 * or from the SESSIONNAME environment variable.
 */
package com.zendanix.edge.platform.optional.webkit.browser;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.logging.types.Level;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.BrowserType;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.JSValue;
import com.zendanix.edge.platform.optional.jxbrowser.chromium.SwtSwingBrowser;
import com.zendanix.edge.platform.optional.webkit.function.ServiceCallback;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;
import com.zendanix.edge.platform.optional.webkit.internal.Messages;
import com.zendanix.edge.platform.optional.webkit.internal.SaveAsFileDialog;
import com.zendanix.edge.platform.optional.webkit.util.URLConnectionReader;
import com.teamdev.jxbrowser.navigation.callback.ShowNetErrorPageCallback;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class WebkitBrowser extends SwtSwingBrowser {

	/**
	 * Gate for loadURL: URL loads are dropped until setInitialized(true) has been called.
	 */
	private boolean initialized;
	/**
	 * Cleared by each load request and set by setInitPageLoaded; executeJavaScript polls it from
	 * its own threads.
	 */
	private boolean initPageLoaded;
	
	private ServiceCallback serviceCallback;
	private SaveAsFileDialog saveAsDlg;
	private SaveAsFileDialog.SavePageWrapper savePageWrapper;

	private static final String AUTO_BROWSER_TYPE = "AUTO";
	/**
	 * Prefixes checked against the upper-cased SESSIONNAME value to detect remote sessions.
	 */
	static protected final String SESSIONNAME_ENV_VARIABLE = "SESSIONNAME";
	static protected final String SESSIONNAME_CITRIX_PREFIX = "ICA";
	static protected final String SESSIONNAME_TERMINAL_SERVICES_PREFIX = "RDP";
    protected static final String ERROR_PAGE = "error_page.html";
    
    /**
     * Error page HTML, built on first use by getErrorPage and then reused.
     */
    private String errorPage = null;
	
	public WebkitBrowser(final Composite parentComposite, Object browser) {
		super(parentComposite, browser);
		init(parentComposite);
	}
	
	public WebkitBrowser(final Composite parentComposite) {
		super(parentComposite);
		init(parentComposite);
	}
	
	/**
	 * Runs from both constructors. The menu and dialog are SWT widgets, so they are built with
	 * syncExec on the display thread and exist by the time the constructor returns. The callback
	 * makes each network error show getErrorPage() in place of the engine's own page.
	 */
	private void init(final Composite parentComposite) {
		initPageLoaded = false;
		serviceCallback = new ServiceCallback();
		savePageWrapper = new SaveAsFileDialog.SavePageWrapper() {			
			@Override
			public boolean execute(String filePath, String dirPath, boolean completePage) {
				return WebkitBrowser.this.saveWebPage(filePath, dirPath, completePage);
			}
		};
		
		Display.getDefault().syncExec( new Runnable() {
			@Override
			public void run() {
				createContextMenu(parentComposite);
				saveAsDlg = new SaveAsFileDialog(parentComposite.getShell());
			}
		});
		
		getBrowser().navigation().set(ShowNetErrorPageCallback.class, params -> ShowNetErrorPageCallback.Response.show(getErrorPage()));
	}
	
	private void createContextMenu(final Composite parentComposite) {
		Menu menu = new Menu(parentComposite);
		parentComposite.setMenu(menu);

		//Save as
		createMenuItem(menu, Messages.web_ctx_mn_saveas, () -> saveAs());

		//Copy
		createMenuItem(menu, Messages.web_ctx_mn_copy, () -> copy());

		//Paste
		createMenuItem(menu, Messages.web_ctx_mn_paste, () -> paste());

		//Print
		createMenuItem(menu, Messages.web_ctx_mn_print, () -> print());

		setContextMenu(menu);
	}
	
	/**
	 * Each item runs its action and then hides the menu; the default-selection event does nothing.
	 */
	private void createMenuItem(Menu menu, String title, Runnable action) {
		final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		menuItem.setText(title);
		
		menuItem.addSelectionListener(new SelectionListener() {		
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				action.run();
				menu.setVisible(false);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				
			}
		});		
	}
	
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	public boolean isInitialized() {
		return this.initialized;
	}
	
	protected boolean hasInitPageLoaded() {
		return initPageLoaded;
	}
	
	/**
	 * Called by a load listener when a frame finishes loading; this releases scripts waiting in
	 * executeJavaScript.
	 */
	public void setInitPageLoaded() {
		this.initPageLoaded = true;
		getLogger().info("HTML Loaded");
	}
	
	public ServiceCallback  getServiceCallback() {
		return this.serviceCallback;
	}
	
	public void setFocus() {
		
		if (getBrowserComposite() != null)
		{
			getBrowserComposite().setFocus();
		}
	}

	ILoggerService getLogger() {
		return Activator.getDefault().getLoggerService();
	}
	
	@Override
	public void dispose() {
		// Runs the page's onbeforeunload handler, if one is set, before the browser is torn down.
		executeJavaScriptAndReturnValue("if(window.onbeforeunload != null) window.onbeforeunload();");
		super.dispose();
	}
	
	@Override
	public void goBack() {
		// canGoBack is checked when the queued task runs, not when goBack is called.
		Display.getDefault().asyncExec( () -> {
			if(canGoBack()) {
				super.goBack();
			}
		});
	}
	
	@Override
	public void goForward() {
		Display.getDefault().asyncExec( () -> {
			if(canGoForward()) {
				super.goForward();
			}
		});
	}
	
	@Override
	public void stop() {
		Display.getDefault().asyncExec( () -> {
			super.stop();
		});
	}
	
	public void reload() {
		Display.getDefault().asyncExec( () -> {
			super.refresh();
		});
	}
	
	@Override
	public void print() {
		Display.getDefault().asyncExec( () -> {
			super.print();
		});
	}
	
	@Override
	public void copy() {
		Display.getDefault().asyncExec( () -> {
			super.copy();
		});
	}
	
	@Override
	public void paste() {
		Display.getDefault().asyncExec( () -> {
			super.paste();
		});
	}
	
	public void loadURL(final String url) {
		loadURL(url, null, null);
	}
	
	/**
	 * Sends postData as a form body; a new header map is built for each call.
	 */
	public void loadURL(String url, String postData) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		loadURL(url, postData, headers);
	}
	
	@Override
	public void loadURL(final String url, final String postData, final Map<String, String> extraHeaders) {
		// Ignored until setInitialized(true), and for a null or empty url. The flag is cleared
		// before queuing, so scripts issued from now on wait for this page.
		if (isInitialized() && (url != null && url.isEmpty() == false)) {
			initPageLoaded = false;
			Display.getDefault().asyncExec( () -> {
				// A null body is passed on as an empty string.
				super.loadURL(url, postData == null ? ""  : postData, extraHeaders);
				getLogger().info("Loading URL: " + url);
			});
		}
	}
	
	/*
	   Execute the java script once the load of the page has been done.
	   Otherwise its possible that the java script gets executed before the real page has been loaded and
	   the called function is not yet known to the page.
	 */
	@Override
	public void executeJavaScript(final String js) {
		if (js != null) {
			// Each call starts its own thread, which polls the flag every 10 ms while the caller
			// returns at once; an interrupted sleep is logged and polling goes on. Once the flag
			// is set, the script is queued on the display thread, so several waiting scripts run
			// in the order their threads see the flag.
			new Thread( () -> {
				while (!hasInitPageLoaded())
				{
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						// Thread sleep failed
						getLogger().fine("Sleep interrupted.");
					}
				}
				
				Display.getDefault().asyncExec( () -> {
					getLogger().finest("starting execution of JS: " + js);
					super.executeJavaScript(js);
					getLogger().finest("finished execution of JS: " + js);
				});
			}).start();
		}
	}
	
	@Override
	public void loadHTML(final String content) {
		loadHTML(content, null, null);
	}
	
	@Override
	public void loadHTML(final String content, final String textEncoding, final String baseURL) {
		// Null content is ignored. The flag is cleared at call time, but the load itself happens
		// later and only if a browser is set by then.
		if (content != null)  {
			initPageLoaded = false;
			Display.getDefault().asyncExec( () -> {
				if(isBrowserSet()) {
					// With neither an encoding nor a base URL, the one-argument load is used.
					if (textEncoding == null && baseURL == null) {
						super.loadHTML(content);
					} else {
						super.loadHTML(content, textEncoding, baseURL);
					}
					
					// Full content is logged only at FINEST; any other level logs a fixed line.
					if (getLogger().getLevel() == Level.FINEST) {
						getLogger().finest("Loading HTML: " + content);
					} else {
						getLogger().info("Loading HTML");
					}
				}
			});
		}
	}
	
	public void addJsHandler(final String jsObjectVarName, final Object jsHandler) {

		// Add a javascript object into the browser, but only when the object does not exist already.
		JSValue window = executeJavaScriptAndReturnValue("window");
		JSValue member = window.getObject().getProperty(jsObjectVarName);
		if (member.isUndefined()) {
			window.getObject().setProperty(jsObjectVarName, jsHandler);
		}
	}

	@Override 
	protected void forceFocus() { 
		// The parent takes focus first, then the browser.
		getParentComposite().forceFocus(); 
		super.forceFocus(); 
	}
	
	private void saveAs() {
		saveAsDlg.saveAs(getURL(), savePageWrapper);
	}
	
	/**
	 * Reads browser_type from local config. If it is missing, the superclass type stays. AUTO in
	 * any case, such as "auto", defers to getBrowserTypeForEnvironment. Any other value must match
	 * a BrowserType constant name exactly, or Enum.valueOf throws IllegalArgumentException.
	 */
	@Override
	public BrowserType getBrowserType() {
		BrowserType browserType = super.getBrowserType();
		String stringType = getLocalProperty("browser_type");
		if (stringType != null) {
			if (AUTO_BROWSER_TYPE.equalsIgnoreCase(stringType)) {
				browserType = getBrowserTypeForEnvironment();
			} else {
				browserType = BrowserType.valueOf(stringType);
			}
		}
		getLogger().info(String.format("Browser type for class %s is %s", getClass().getName(), browserType));
		return browserType;
	}

	/**
	 * Example: SESSIONNAME "rdp-tcp#0" becomes "RDP-TCP#0", which starts with RDP and gives
	 * OFF_SCREEN; an unset variable or "Console" keeps the superclass type.
	 */
	protected BrowserType getBrowserTypeForEnvironment() {
		BrowserType browserType = super.getBrowserType();

		String sessionname = getSessionnameEnvironmentVariable();
		if(sessionname != null) {
			sessionname = sessionname.toUpperCase();
			if (sessionname.startsWith(SESSIONNAME_CITRIX_PREFIX) || sessionname.startsWith(SESSIONNAME_TERMINAL_SERVICES_PREFIX)) {
				//Force OFF_SCREEN for Citrix and Terminal Services
				browserType = BrowserType.OFF_SCREEN;
			}
		}
		return browserType;		
	}

	protected String getLocalProperty(String key) {
		String value = null;
		
		try {
			// The lookup is scoped to the webkit bundle id. A missing key is logged at fine level
			// and yields null, which getBrowserType treats as unset.
			value = ((IConfigService) Activator.getDefault().getServiceReference(IConfigService.class)).getLocalProperty(key, "com.zendanix.edge.platform.optional.webkit");
		} catch (ConfigKeyNotFoundException ce) {
			getLogger().fine(String.format("Unable to read cm property %s for class %s", key, getClass().getName()), ce);
		}
		
		return value;
	}
	
	protected String getSessionnameEnvironmentVariable() {
		return System.getenv(SESSIONNAME_ENV_VARIABLE);
	}
	
	/**
	 * Runs synchronously on the display thread: it stops navigation, then sleeps in 100 ms steps
	 * until loading ends. It sleeps at least once, and the caller and the display thread stay
	 * blocked until it finishes.
	 */
	public void stopAndWaitTillDone() {
		Display.getDefault().syncExec( () -> {
			getBrowser().navigation().stop();
			do {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}
			} while(getBrowser().navigation().isLoading());
		}); 
	}
	
	/**
	 * Built from error_page.html in the webkit bundle on first call and cached; both the
	 * network-error callback and loadErrorHtml use it.
	 */
	public String getErrorPage() {
		if (errorPage == null) {
			errorPage = getHtmlErrorPageContent(Platform.getBundle("com.zendanix.edge.platform.optional.webkit").getResource(ERROR_PAGE));
		}
		return errorPage;
	}
	
	public void loadErrorHtml() {
		loadHTML(getErrorPage());
	}
	
	/**
	 * Replaces each listed placeholder in the template with its localized message; other
	 * placeholders are left as they are.
	 */
	protected String getHtmlErrorPageContent(URL errorPageTemplate) {
		String htmlContent = new URLConnectionReader().getText(errorPageTemplate);
		htmlContent = htmlContent.replace("${error.page.lang}", Messages.error_page_lang);
		htmlContent = htmlContent.replace("${error.page.title}", Messages.error_page_title);
		htmlContent = htmlContent.replace("${error.page.header}", Messages.error_page_header);
		htmlContent = htmlContent.replace("${error.page.desc.suggestion1}", Messages.error_page_desc_suggestion1);
		htmlContent = htmlContent.replace("${error.page.desc.suggestion2}", Messages.error_page_desc_suggestion2);
		return htmlContent;
	}
}
