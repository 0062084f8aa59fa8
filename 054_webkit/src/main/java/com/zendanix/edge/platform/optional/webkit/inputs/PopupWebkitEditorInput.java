package com.zendanix.edge.platform.optional.webkit.inputs;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * {@link PopupWebkitEditorInput} is the editor input for popup Webkit browsers.
 * It carries the popup's browser object along with its parent editor and
 * plug-in ids and is never persisted.
 */
public class PopupWebkitEditorInput extends WebkitEditorInput {
    /**
     * constant used for persisting the image descriptor for the browser.
     */
    public static final String TITLE_IMAGE_PARAMETER = "titleImage";

    /**
     * constant used for persisting the browser instance.
     */
    public static final String BROWSER_PARAMETER = "browser";

    /**
     * constant used for persisting the browser's parent editor id.
     */
    public static final String PARENT_EDITOR_ID_PARAMETER = "parentEditorId";

    /**
     * constant used for persisting the id of the plugin that created this
     * browser.
     */
    public static final String PARENT_PLUGIN_ID_PARAMETER = "parentPluginId";

    //
    // Use Object so that no specific browser implementation type is required
    // here.
    //
    private Object browser;
    /**
     * These fields stay null until their setters are called. The constructor sets only the
     * inherited name and home URL.
     */
    private ImageDescriptor imageDescriptor;
    private String parentEditorId;
    private String parentPluginId;

    /**
     * Constructor for the popup Webkit editor input object.
     *
     * @param name
     *            The name of the input
     * @param homeUrl
     *            The home page URL string for the browser
     */
    public PopupWebkitEditorInput(String name, String homeUrl) {
        // The browser, image and parent ids are not set here. Whoever opens the popup must assign
        // them through the setters.
        super(name, homeUrl);
    }

    /**
     * This method should not have any implementation. The methods that we want
     * to prevent from persisting are within the superclass.
     */
    @Override
    public void saveState(IMemento memento) {
        // See the note above. No implementation here as this object is not
        // meant to be persisted.
    }

    /**
     * A null persistable tells the workbench this input cannot be saved, so a popup is never
     * restored on restart.
     */
    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    /**
     * Returning null overrides the inherited WebkitEditorFactory id, so no factory is named for
     * recreating a popup.
     */
    @Override
    public String getFactoryId() {
        //
        // Don't persist/reload the browser input!
        //
        return null;
    }

    /**
     * Retrieves the image descriptor for the page (used to set the image in the
     * tab).
     *
     * @return The image descriptor for the page.
     */
    public ImageDescriptor getImageDescriptor() {
        // Null if setImageDescriptor was never called.
        return imageDescriptor;
    }

    /**
     * Retrieves the browser's parent editor id.
     *
     * @return the editor id.
     */
    public String getParentEditorId() {
        return parentEditorId;
    }

    /**
     * Retrieves the Webkit browser that was passed in when the popup was
     * created.
     *
     * @return The Webkit browser.
     */
    public Object getBrowser() {
        // Typed as Object, so callers must cast it to the browser type they expect.
        return browser;
    }

    /**
     * Retrieves the plug-in ID for the plugin that created this editor input.
     *
     * @return The plug-in ID.
     */
    public String getParentPluginId() {
        return parentPluginId;
    }

    /**
     * Sets the image descriptor for the browser.
     *
     * @param imageDescriptor
     *            The image descriptor object
     */
    public void setImageDescriptor(ImageDescriptor imageDescriptor) {
        this.imageDescriptor = imageDescriptor;
    }

    /**
     * Sets the parent editor id.
     *
     * @param parentEditorId
     *            The editor id for the browser's parent editor.
     */
    public void setParentEditorId(String parentEditorId) {
        this.parentEditorId = parentEditorId;
    }

    /**
     * Assigns the Webkit browser object.
     *
     * @param browser
     *            The Webkit browser
     */
    public void setBrowser(Object browser) {
        this.browser = browser;
    }

    /**
     * Assigns the plug-in ID for the plugin that created this editor input.
     *
     * @param parentPluginId
     *            The plug-in ID.
     */
    public void setParentPluginId(String parentPluginId) {
        this.parentPluginId = parentPluginId;
    }
}
