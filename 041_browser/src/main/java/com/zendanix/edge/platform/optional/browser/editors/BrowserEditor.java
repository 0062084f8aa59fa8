package com.zendanix.edge.platform.optional.browser.editors;

import com.zendanix.edge.platform.optional.browser.inputs.BrowserEditorInput;

/**
 * Default implementation that supports opening embedded browser and visiting <b>URL</b> specified in editor's input.
 * To be browsed URL should be represented by {@link BrowserEditorInput} instance.
 */
@Deprecated
public class BrowserEditor extends AbstractBrowserEditor
{
    public static final String BROWSER_EDITOR_ID = "com.zendanix.edge.platform.optional.browser.editors.BrowserEditor";

    /**
     * Id of the parameter that would represent URL to be browsed
     */
    public static final String URL_PARAMETER = "url"; //$NON-NLS-1$

    public BrowserEditor()
    {
        // The flag is ignored, so both constructors behave the same.
        this(true);
    }

    /**
     * @param safeMode
     *            parameter is ignored.
     */
    @Deprecated
    public BrowserEditor(boolean safeMode)
    {
    }

    /**
     * Returns URL provided to plugin via {@link BrowserEditorInput}
     * 
     * @return URL navigated by this plugin
     */
    @Override
    public String getUrl()
    {
        // Requires a BrowserEditorInput; any other input makes this cast throw ClassCastException,
        // which NavigateHomePageJob logs.
        final BrowserEditorInput input = (BrowserEditorInput) getEditorInput();
        return input.getHomeUrl();
    }
}
