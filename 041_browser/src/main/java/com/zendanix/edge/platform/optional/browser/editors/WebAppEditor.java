package com.zendanix.edge.platform.optional.browser.editors;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.optional.browser.inputs.WebAppEditorInput;
import com.zendanix.edge.platform.optional.browser.internal.Activator;

/**
 * Browser editor that supports <b>editorId</b>.
 * <p/>
 * The URL to be visited is resolved from the local configuration of the plugin given by the editor input.<br/>
 */
@Deprecated
public class WebAppEditor extends AbstractBrowserEditor
{
    public static final String EDITOR_ID_PARAMETER = "editorId"; //$NON-NLS-1$

    public WebAppEditor()
    {
        this(true);
    }

    /**
     * @param safeMode
     *            parameter is ignored.
     */
    @Deprecated
    public WebAppEditor(boolean safeMode)
    {
    }

    @Override
    protected String getUrl() throws Exception
    {
        // Requires a WebAppEditorInput; any other input makes this cast throw ClassCastException.
        WebAppEditorInput input = (WebAppEditorInput) getEditorInput();
        String pluginId = input.getPluginId();

        return getConfigUrl(pluginId);
    }

    protected String getConfigUrl(String pluginId) throws ConfigKeyNotFoundException
    {
        // A missing "url" key throws ConfigKeyNotFoundException, which NavigateHomePageJob logs
        // before navigating to an empty URL.
        return getLocalConfigurationProperty("url", pluginId); //$NON-NLS-1$
    }

    protected String getLocalConfigurationProperty(final String key, final String pluginId)
            throws ConfigKeyNotFoundException
    {
        final IConfigService edgeConfig = Activator.getDefault().getConfigService();
        return edgeConfig.getLocalProperty(key, pluginId);
    }
}
