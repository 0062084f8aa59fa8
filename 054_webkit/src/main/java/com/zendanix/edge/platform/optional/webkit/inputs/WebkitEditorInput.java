package com.zendanix.edge.platform.optional.webkit.inputs;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.optional.webkit.editors.elements.WebkitEditorFactory;

import org.eclipse.ui.IMemento;

/**
 * The WebkitEditorInput is the {@link AbstractEditorInput} for Webkit
 * Integrations.
 */
public class WebkitEditorInput extends AbstractEditorInput {
    /**
     * persistence constant used to store a Webkit integration home page.
     */
    public static final String HOME_PAGE_URL_ATTRIBUTE = "homePage";

    /**
     * persistence constant used to store the plugin id of the plugin that
     * created this editor.
     */
    public static final String PLUGIN_ID_PARAMETER = "pluginId";

    private String homeUrl;
    /**
     * saveState does not write pluginId; only the superclass state and the home URL go into the
     * memento.
     */
    private String pluginId;

    /**
     * Constructor for the Webkit editor input object.
     *
     * @param name
     *            The name of the input
     * @param homeUrl
     *            The home page URL string for the browser
     */
    public WebkitEditorInput(String name, String homeUrl) {
        // The name also serves as the tooltip text.
        setName(name);
        setToolTipText(name);

        this.homeUrl = homeUrl;
    }

    @Override
    public void saveState(IMemento memento) {
        // The superclass writes its state first, then the home URL is added under
        // HOME_PAGE_URL_ATTRIBUTE.
        super.saveState(memento);
        memento.putString(HOME_PAGE_URL_ATTRIBUTE, getHomeUrl());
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

    @Override
    public String getFactoryId() {
        // Names the factory the workbench uses to rebuild this input from a saved memento.
        return WebkitEditorFactory.ID;
    }
}
