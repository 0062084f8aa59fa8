package com.zendanix.edge.platform.optional.browser.editors;

import com.zendanix.edge.platform.core.editor.browser.DefaultBrowserEditorInput;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.views.IJSCapableBrowser;
import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.browser.internal.Messages;
import com.zendanix.edge.platform.optional.browser.internal.listeners.BrowserPageLoadingListener;
import com.zendanix.edge.platform.optional.browser.js.JavaScriptCallback;
import com.zendanix.edge.platform.optional.browser.js.JsCallbackFunction;

import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Default implementation that supports opening embedded browser and visiting <b>URL</b> specified in editor's input.<br/>
 * This specified URL should be represented by {@link DefaultBrowserEditorInput} instance.
 */
@Deprecated
public class DefaultBrowserEditor extends AbstractBrowserEditor implements IJSCapableBrowser
{
    private ILoggerService log;
    private BrowserPageLoadingListener listener;

    @Override
    public void createPartControl(final Composite parent)
    {
        // Must come first, because the browser box is created in the superclass.
        super.createPartControl(parent);
        listener = new BrowserPageLoadingListener();
        // Tracks loading state for isPageLoading; until this line runs, listener is null.
        browserBox.getBrowser().addProgressListener(listener);
    }

    /**
     * Returns URL provided to plugin via {@link DefaultBrowserEditorInput}.<br/>
     * In case of incompatible input it just returns empty string.
     * 
     * @return URL navigated by this plugin
     * @throws Exception
     * 
     * @see AbstractBrowserEditor#getUrl()
     */
    @Override
    protected String getUrl() throws Exception
    {
        // Incompatible input is not an error here; it gives an empty URL and a logged warning.
        String url = "";
        if (this.getEditorInput() instanceof DefaultBrowserEditorInput)
        {
            final DefaultBrowserEditorInput in = (DefaultBrowserEditorInput) this.getEditorInput();
            url = in.getURL();
        }
        else
        {
            getLogger().warning(Messages.browser_editor_incompatible_input);
        }
        return url;
    }

    protected ILoggerService getLogger()
    {
        if (log == null)
        {
            // Looked up on first use and cached; a null result is looked up again on the next
            // call.
            log = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
        }
        return log;
    }

    public void addProgressListener(final ProgressListener listener)
    {
        // Valid only after createPartControl has created the browser box.
        browserBox.getBrowser().addProgressListener(listener);
    }

    public void removeProgressListener(final ProgressListener listener)
    {
        browserBox.getBrowser().removeProgressListener(listener);
    }

    /**
     * @see IJSCapableBrowser#registerJavaScriptCallback(JavaScriptCallback, String)
     */
    public BrowserFunction registerJavaScriptCallback(final JavaScriptCallback callback,
            final String methodName)
    {
        return new JsCallbackFunction(browserBox.getBrowser(), methodName, callback);
    }

    /**
     * Indicates whether a page is currently being loaded.
     */
    public boolean isPageLoading()
    {
        // Valid only after createPartControl, which creates the listener.
        return listener.isPageLoading();
    }
}
