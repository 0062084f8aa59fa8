/*
 * Eclipse view hosting a webkit browser. createPartControl starts a preloader animation, builds
 * the browser through the factory, lets subclasses add load listeners, then loads the stored URL.
 * The current URL lives in the url field: init restores it from the memento and saveState writes
 * it back, so it persists across sessions. The setUrl overloads resolve the plugin-resources
 * placeholder against the plugin bundle's root before loading. Most other methods delegate to the
 * browser and assume createPartControl has already run.
 */
package com.zendanix.edge.platform.optional.webkit.views;

import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.ui.views.IBrowserView;
import com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.editors.listeners.WebkitLoadListener;
import com.zendanix.edge.platform.optional.webkit.factories.WebkitBrowserFactory;
import com.zendanix.edge.platform.optional.webkit.function.ServiceCallback;
import com.zendanix.edge.platform.optional.webkit.handlers.internal.WebkitPartClosingHandler;

import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import com.zendanix.edge.platform.core.ui.handlers.IPartClosingHandler;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class WebkitView extends ViewPart implements IBrowserView, IJSCapableBrowser {
    /**
     * Memento key under which the current URL is saved and restored.
     */
    private static final String BROWSER_URL = "browserUrl";
    // Regex for the "${plugin_resources}/" prefix that stands for the plugin's root in URLs.
    private static final String PLUGIN_RES_PLACEHOLDER = "\\$\\{plugin_resources\\}/";

    /**
     * Last URL loaded, after placeholder resolution; null when no memento supplied one.
     */
    private String url;
    private WebkitBrowser browser;
    private ProgressAnimation progressAnimation;

    @Override
    public void createPartControl(final Composite parent) {
        // The animation reads and replaces this view's title image through the adaptor, so it is
        // built before the browser, which receives it.
        progressAnimation = new ProgressAnimation(new TitleImageAdaptor());
        progressAnimation.init(parent);
        progressAnimation.createPreloader();
        progressAnimation.showPreloader();
        url = getUrl();
        browser = getWebkitBrowserFactory().create(parent, this, progressAnimation);
        registerLoadListeners();
        // The single-argument setUrl skips a null URL, so a view without saved state starts with
        // nothing loaded.
        setUrl(getUrl());
    }

    @Override
    public void executeJavaScript(final String js) {
        browser.executeJavaScript(js);
    }

    @Override
    public void init(final IViewSite site, final IMemento memento) throws PartInitException {
        super.init(site, memento);

        if (memento != null) {
            this.url = memento.getString(BROWSER_URL);
        }
    }

    @Override
    public void saveState(final IMemento memento) {
        super.saveState(memento);
        memento.putString(BROWSER_URL, this.url);
    }

    /**
     * A null URL is ignored; otherwise the URL loads with no post data and no extra headers.
     */
    public void setUrl(final String url) {
        if (url != null) {
            setUrl(url, null, null);
        }
    }

    /**
     * For example "${plugin_resources}/web/index.html" becomes the bundle root URL followed by
     * "web/index.html", while a URL without the placeholder is kept as is. The result is also
     * stored in the url field, which the three-argument setUrl then loads.
     */
    private String formatAndUpdateUrl(final String url) {

        // Replaces the plugin resources placeholder with the root URL of the view's plugin bundle.

        String internalUrl = url.replaceAll(PLUGIN_RES_PLACEHOLDER, "");

        // Equality means no placeholder was present.
        if (internalUrl.equals(url)) {
            this.url = url;
        } else {
            this.url = getStateLocation() + internalUrl;
        }
        return this.url;
    }

    /**
     * Does nothing before the browser has been created.
     */
    public void setUrl(final String url, final String postData) {
        if (browser != null) {
            setUrl(url, postData, null);
        }
    }

    /**
     * The url field is updated before loading, so getUrl and saveState report the resolved URL.
     */
    public void setUrl(final String url, final String postData, final Map<String, String> extraHeaders) {
        formatAndUpdateUrl(url);
        browser.loadURL(this.url, postData, extraHeaders);
    }

    /**
     * Returns the URL of the root path of the bundle that contributed this view, located through
     * FileLocator.
     */
    private URL getStateLocation() {
        return FileLocator.find(Platform.getBundle(getViewSite().getPluginId()), new Path("/"), null);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setFocus() {
        // Focus is given asynchronously on the default display.
        Display.getDefault().asyncExec(() -> {
            browser.setFocus();
        });
    }

    @Override
    public boolean isPageLoading() {
        // Reports false before the browser exists.
        return browser != null ? browser.isLoading() : false;
    }

    public boolean isInitialized() {
        return browser != null ? browser.isInitialized() : false;
    }

    protected void setInitialized(final boolean initialized) {
        if (browser != null) {
            browser.setInitialized(initialized);
        }
    }

    // Can be tested without the UI
    WebkitBrowserFactory getWebkitBrowserFactory() {
        return new WebkitBrowserFactory();
    }

    // Exposes the view's title image to the progress animation
    private class TitleImageAdaptor implements ITitleImage {
        @Override
        public Image getTitleImage() {
            return WebkitView.this.getTitleImage();
        }

        @Override
        public void setTitleImage(Image titleImage) {
            WebkitView.this.setTitleImage(titleImage);
        }
    }

    public ServiceCallback getServiceCallback() {
        return browser.getServiceCallback();
    }

    @Override
    public void dispose() {
        // The browser is disposed first, then the animation, then the part itself.
        browser.dispose();
        progressAnimation.dispose();
        super.dispose();
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        if (IPartClosingHandler.class.equals(adapter)) {
            // Each request creates a new closing handler that wraps the current browser.
            return new WebkitPartClosingHandler(browser);
        }
        return super.getAdapter(adapter);
    }

    /**
     * Registers a listener for page load events. Delegates to
     * {@link WebkitBrowser#addLoadListener}. This should be after creating the
     * browser.
     * 
     * @param loadlistener
     *            The listener
     */
    public void registerLoadListener(final WebkitLoadListener loadlistener) {
        browser.addLoadListener(loadlistener);
    }

    /**
     * Override this method to register any load listeners with
     * <code>registerLoadListener</code>. It is called from
     * <code>createPartControl</code> after the browser is created and before
     * the URL is loaded. The default implementation does nothing.
     */
    public void registerLoadListeners() {
    }
}
