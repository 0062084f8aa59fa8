package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.inputs.PopupWebkitEditorInput;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Handler to focus on an existing instance of a popup browser based editor or open a new popup editor
 * and give it focus.
 */
public class OpenWebkitPopupEditorHandler extends FocusOrOpenWebkitEditorHandler {

  @Override
  public final Object execute(ExecutionEvent event) throws ExecutionException {

    // "titleImage" and "browser" carry objects. Every other parameter value must be a String, or
    // extractStringParams throws ClassCastException.
    Map<String, Object> parameters = event.getParameters();
    Map<String, String> stringParams = extractStringParams(parameters);

    ImageDescriptor titleImage = (ImageDescriptor) parameters.get("titleImage");
    Browser popupBrowser = (Browser) parameters.get("browser");

    // An already open matching popup is closed, not focused, so each run gives a fresh editor for
    // the new browser.
    if (isEditorOpened(stringParams)) {
      closeEditor(stringParams);
    }

    // When the given browser closes, the editor matching these parameters is closed too. No
    // listener is added when no browser is passed.
    registerCloseHandler(stringParams, popupBrowser);
    openPopupEditor(stringParams, titleImage, popupBrowser);

    return null;
  }

  /**
   * Copies all parameters except the title image and the browser into a map of strings.
   */
  private Map<String, String> extractStringParams(Map<String, Object> parameters) {
    Map<String, String> map = new HashMap<>();
    parameters.forEach((key, value) ->
    {
      // These two keys are skipped because their values are not strings.
      if (!key.equals("titleImage") && !key.equals("browser")) {
        map.put(key, (String) value);
      }
    });
    return map;
  }

  /**
   * Registers a BrowserClosed event listener to the given browser object.
   *
   * @param parameters the parameters used to handle a specific popup
   * @param popupBrowser the popup browser
   */
  private void registerCloseHandler(Map<String, String> parameters, Browser popupBrowser) {
    if (popupBrowser != null) {
      popupBrowser.on(BrowserClosed.class, event -> closeEditor(parameters));
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters) {

    boolean isHandled = false;

    if (editor != null && isBrowserEditor(editor, parameters)) {
      AbstractWebkitEditor currentBrowserEditor = (AbstractWebkitEditor) editor;

      // Every editor with this id must carry a PopupWebkitEditorInput, or this cast throws.
      PopupWebkitEditorInput input =
        (PopupWebkitEditorInput) currentBrowserEditor.getEditorInput();

      String currentEditorHomeUrl = input.getHomeUrl();
      String editorToOpenHomeUrl = getEditorUrl(parameters);

      String parentEditorId = input.getParentEditorId();
      String editorToOpenParentEditorId = getParentEditorId(parameters);

      // Both the home URL and the parent editor id must match, unlike the parent class where
      // either the URL or the plugin id is enough.
      isHandled =
          (currentEditorHomeUrl != null && currentEditorHomeUrl.equals(editorToOpenHomeUrl))
          && (parentEditorId != null && parentEditorId.equals(editorToOpenParentEditorId));
    }

    return isHandled;
  }

  /**
   * Creates the editor input from the parameters.
   *
   * @param parameters the parameters used to open the editor.
   * @param titleImage image to display in the title tab
   * @param browser the Browser object to display in the editor
   * @return the editor input
   */
  protected AbstractEditorInput createEditorInput(Map<String, String> parameters,
      ImageDescriptor titleImage, Object browser) {

    String name = getEditorName(parameters);
    String url = getEditorUrl(parameters);
    String pluginId = getPluginId(parameters);
    String parentEditorId = getParentEditorId(parameters);
    String parentPluginId = getParentPluginId(parameters);

    // The same rule as the parent: a name is required, plus at least one of the plugin id and the
    // URL.
    if (((pluginId == null) && (url == null)) || (name == null)) {
      throw new IllegalArgumentException("Parameter cannot be null for web application");
    }

    PopupWebkitEditorInput input = new PopupWebkitEditorInput(name, url);
    input.setPluginId(pluginId);
    input.setParentEditorId(parentEditorId);
    input.setParentPluginId((parentPluginId));
    input.setBrowser(browser);
    input.setImageDescriptor(titleImage);

    return input;
  }

  /**
   * Closes an editor matching the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @return true if editor was closed
   */
  protected boolean closeEditor(Map<String, String> parameters) {
    // Searches every window, so a popup opened in another window can still be closed.
    IWorkbenchPage page = getActivePage(parameters);

    if (page == null) {
      return false;
    }

    for (IEditorReference ref : page.getEditorReferences()) {
      IEditorPart editor = ref.getEditor(false);
      if (isHandledEditor(editor, parameters)) {
        // The close runs synchronously through UiThreadInvoker and returns the page's result. The
        // second argument asks the page to save the editor if it is dirty.
        return (Boolean) UiThreadInvoker.forCallable(() -> page.closeEditor(editor, true)).syncExec();
      }
    }

    return false;
  }

  /**
   * Opens a popup editor matching the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @param titleImage image to display in the title tab
   * @param browser the Browser object to display in the editor
   */
  protected void openPopupEditor(Map<String, String> parameters, ImageDescriptor titleImage,
      Object browser) {

    AbstractEditorInput input = createEditorInput(parameters, titleImage, browser);

    try {
      // Always opens on the active page, whichever window held any popup closed earlier.
      getActivePage().openEditor(input, getEditorId(parameters));
    } catch (PartInitException e) {
      logger.warning("Unable to open editor.", e);
    }
  }

  /**
   * Gets the ID of the parent editor.
   *
   * @param parameters the parameters used to open the editor.
   * @return the ID of the parent editor
   */
  protected String getParentEditorId(Map<String, String> parameters) {
    return parameters.get("parentEditorId");
  }

  /**
   * Gets the plugin ID of the parent editor.
   *
   * @param parameters the parameters used to open the editor.
   * @return the plugin ID of the parent editor
   */
  protected String getParentPluginId(Map<String, String> parameters) {
    return parameters.get("parentPluginId");
  }

  /**
   * Extracts the browser from the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @return the browser
   */
  protected Object getBrowser(Map<String, String> parameters) {
    return parameters.get("browser");
  }

  /**
   * Checks if an editor is a browser editor (same editor id).
   *
   * @param editor the editor
   * @param parameters the parameters used when opening the editor
   * @return if the editor is a browser editor
   */
  protected boolean isBrowserEditor(IEditorPart editor, Map<String, String> parameters) {
    return getEditorId(parameters).equals(editor.getSite().getId());
  }

}
