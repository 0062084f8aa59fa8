/*
 * Shows web content in a workbench view by hosting a BrowserComposite and its browser. The page
 * address lives in the url field: init reads it from the memento, createPartControl loads it once
 * the browser exists, and saveState writes it back, so init must run before createPartControl.
 * Methods that reach the browser, such as setUrl, executeJavaScript and isPageLoading, need
 * createPartControl to have run first, because the composite and the loading listener are created
 * there.
 */
package com.zendanix.edge.platform.optional.browser.views;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.ui.views.IBrowserView;
import com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser;
import com.zendanix.edge.platform.optional.browser.function.internal.ServiceFunctionFactory;
import com.zendanix.edge.platform.optional.browser.internal.listeners.BrowserPageLoadingListener;
import com.zendanix.edge.platform.optional.browser.js.JavaScriptCallback;
import com.zendanix.edge.platform.optional.browser.js.JsCallbackFunction;
import com.zendanix.edge.platform.optional.browser.widgets.BrowserComposite;

import java.util.regex.Matcher;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Class used as a view for displaying browser content as the view
 */
@Deprecated
public class BrowserView extends ViewPart implements IBrowserView, IJSCapableBrowser {

	private static final String BROWSER_URL = "browserUrl";
	/**
	 * Answers isPageLoading, and stays null until createPartControl attaches it to the browser.
	 */
	private BrowserPageLoadingListener listener;
	/**
	 * Regex for the literal text ${plugin_resources}, with the dollar sign and braces escaped so
	 * they are not read as regex syntax.
	 */
	private static final String PLUGIN_RES_PLACEHOLDER = "\\$\\{plugin_resources\\}";

	protected BrowserComposite browserComposite;

	
	/**
	 * Address to load or restore, set from the memento or by setUrl and saved as is, so it may be
	 * null.
	 */
	private String url;

	@Override
	public void createPartControl(Composite parent) {
		browserComposite = new BrowserComposite(parent, SWT.BORDER, new TitleImageAdaptor());
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		browserComposite.setLayoutData(gd);
		listener = new BrowserPageLoadingListener();

		browserComposite.getBrowserBox().getBrowser().addProgressListener(listener);

		// A view with no saved address starts with an empty browser instead of loading null.
		if (url != null) {
			browserComposite.getBrowserBox().getBrowser().setUrl(url);
		}

		ServiceFunctionFactory.registerJavascriptFunctions(browserComposite.getBrowserBox().getBrowser(), this);
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		if (memento != null) {
			url = memento.getString(BROWSER_URL);
		}
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		memento.putString(BROWSER_URL, url);
	}

	@Override
	public void setUrl(String url) {
		if (url != null) {
			// With data directory /data/app, "${plugin_resources}/index.html" becomes
			// "/data/app/index.html".
			String stateLocation = Activator.getDefault().getDataDirectory(getViewSite().getPluginId()).getAbsolutePath();
			// need to quote replacement for special characters like $
			url = url.replaceAll(PLUGIN_RES_PLACEHOLDER, Matcher.quoteReplacement(stateLocation));

			// The resolved address is stored, so saveState keeps the real path rather than the
			// placeholder.
			this.url = url;
			browserComposite.getBrowserBox().getBrowser().setUrl(url);
		}
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setFocus() {
		browserComposite.setFocus();
	}

	@Override
	public void executeJavaScript(String js) {
		browserComposite.getBrowserBox().getBrowser().execute(js);
	}

	public void addProgressListener(ProgressListener listener) {
		browserComposite.getBrowserBox().getBrowser().addProgressListener(listener);
	}

	public BrowserFunction registerJavaScriptCallback(JavaScriptCallback callback, String methodName) {
		return new JsCallbackFunction(browserComposite.getBrowserBox().getBrowser(), methodName, callback);
	}

	@Override
	public boolean isPageLoading() {
		return listener.isPageLoading();
	}
	
	/**
	 * Routes the composite's title image calls to this view, so its progress animation changes the
	 * view's title image.
	 */
	private class TitleImageAdaptor implements ITitleImage {
		@Override
		public Image getTitleImage() {
			return BrowserView.this.getTitleImage();
		}

		@Override
		public void setTitleImage(Image titleImage) {
			BrowserView.this.setTitleImage(titleImage);
		}
	}
}
