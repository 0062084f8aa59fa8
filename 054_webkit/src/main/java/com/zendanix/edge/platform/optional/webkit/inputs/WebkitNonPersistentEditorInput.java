package com.zendanix.edge.platform.optional.webkit.inputs;

import com.zendanix.edge.platform.core.editor.editors.inputs.NonPersistentEditorInput;

/**
 * The WebkitNonPersistentEditorInput is the
 * {@link NonPersistentEditorInput} for Webkit Integrations.
 */
public class WebkitNonPersistentEditorInput extends NonPersistentEditorInput {

    /**
     * persistence constant used to store a Webkit integration home page.
     */
    public static final String HOME_PAGE_URL_ATTRIBUTE = "homePage";
    /**
     * persistence constant used to store the plugin id of the plugin that
     * created this editor.
     */
    public static final String PLUGIN_ID_PARAMETER = "pluginId";

    /**
     * Both fields live only in memory; this class has no saveState override that writes them.
     */
    private String homeUrl;
    private String pluginId;

    /**
     * Constructor for the Webkit editor input object.
     *
     * @param name
     *            The name of the input
     * @param homeUrl
     *            The home page URL string for the browser
     */
    public WebkitNonPersistentEditorInput(String name, String homeUrl) {
        // The name also serves as the tooltip text.
        setName(name);
        setToolTipText(name);

        this.homeUrl = homeUrl;
    }

    /**
     * Gets the Home Page URL string for the Webkit integration.
     *
     * @return Home Page URL string for the Webkit integration
     */
    public String getHomeUrl() {
        return homeUrl;
    }

    /**
     * Assigns the Home Page URL string for the Webkit integration.
     *
     * @param homeUrl
     *            The Home Page URL string for the Webkit integration
     */
    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    /**
     * Retrieves the id of the plugin that created this editor.
     *
     * @return The id of the plugin that created this editor or null.
     */
    public String getPluginId() {
        // Null unless setPluginId was called; the constructor leaves it unset.
        return pluginId;
    }

    /**
     * Assigns the id of the plugin that created this editor.
     *
     * @param pluginId
     *            the plugin id.
     */
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }
}
