/*
 * Exposes one WebkitBrowser through a reduced set of calls, most of which pass straight to it. The
 * constructor creates the browser through the factory with no extra arguments. It also registers a
 * load listener that marks the page as loaded whenever a frame finishes loading, and that is what
 * lets scripts queued by executeJavaScript run.
 */
package com.zendanix.edge.platform.optional.webkit.browser.composite;

import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.listeners.WebkitLoadListener;
import com.zendanix.edge.platform.optional.webkit.factories.WebkitBrowserFactory;
import com.zendanix.edge.platform.optional.webkit.function.ServiceCallback;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class BrowserComposite {
	private WebkitBrowser browser;
	
	public BrowserComposite(Composite parent) {
		this.browser = getWebkitBrowserFactory().create(parent, null, null);
		this.browser.addLoadListener(new WebkitLoadListener() {
			public void onFinishLoadingFrame() {
				browser.setInitPageLoaded();
			}
		});
	}

	/**
	 * Package-private and overridable; a new factory is made on each call.
	 */
	WebkitBrowserFactory getWebkitBrowserFactory() {
		return new WebkitBrowserFactory();
	}
	
	public void dispose() {
		browser.dispose();
	}

	public void back() {
		browser.goBack();
	}

	public void forward() {
		browser.goForward();
	}

	public void stop() {
		browser.stop();
	}

	public void reload() {
		browser.reload();
	}

	public void print() {
		browser.print();
	}

	public void copy() {
		browser.copy();
	}

	public void paste() {
		browser.paste();
	}

	/**
	 * URL loads are dropped until the browser has been marked initialized, and this class never
	 * marks it.
	 */
	public void loadUrl(String url) {
		browser.loadURL(url);
	}

	/**
	 * Sends postData as a form-urlencoded body.
	 */
	public void loadUrl(String url, String postData) {
		browser.loadURL(url, postData);
	}

	public void loadUrl(String url, String postData, Map<String, String> extraHeaders) {
		browser.loadURL(url, postData, extraHeaders);
	}

	/**
	 * Returns at once; the script runs only after the current load has finished.
	 */
	public void executeJavaScript(String js) {
		browser.executeJavaScript(js);
	}
	
	public ServiceCallback getServiceCallback() {
		return browser.getServiceCallback();
	}

	public void loadContent(String content) {
		browser.loadHTML(content);
	}

	public void loadContent(String content, String textEncoding, String baseURL) {
		browser.loadHTML(content, textEncoding, baseURL);
	}

	public String getContent() {
		return browser.getHTML();
	}

	public String getURL() {
		return browser.getURL();
	}

	public boolean isInitialized() {
		return browser.isInitialized();
	}

	public boolean canGoBack() {
		return browser.canGoBack();
	}

	public boolean canGoForward() {
		return browser.canGoForward();
	}

	public boolean isLoading() {
		return browser.isLoading();
	}

	public void addLoadListener(WebkitLoadListener loadlistener) {
		browser.addLoadListener(loadlistener);		
	}
	
	public void addJsHandler(String jsObjectVarName, Object jsHandler) {
		browser.addJsHandler(jsObjectVarName, jsHandler);
	}
	
	/**
	 * Returns the composite the browser was created in, not one owned by this class.
	 */
	public Composite getComposite() {
		return browser.getParentComposite();
	}
}
