package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.core.editor.commands.handlers.AbstractFocusOrOpenEditorHandler;
import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.inputs.WebkitEditorInput;
import com.zendanix.edge.platform.optional.webkit.inputs.WebkitNonPersistentEditorInput;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to focus on an existing instance of an browser based editor or open a new editor and give it focus.
 *
 */
public class FocusOrOpenWebkitEditorHandler extends AbstractFocusOrOpenEditorHandler {

  /**
   * Determines if an editor is handling the editor input.
   *
   * @param editor the editor to check
   * @param parameters the parameters used to open the editor.
   * @return whether the editor handles the input described by the parameters
   */
  protected boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters) {

    boolean isHandled = false;

    // The site id must match before the cast below. Editors with another id are never treated as
    // handled.
    if (editor != null && getEditorId(parameters).equals(editor.getSite().getId())) {
      AbstractWebkitEditor currentBrowserEditor = (AbstractWebkitEditor) editor;
      String currentEditoHomeUrl = null;
      String currentPluginId = null;

      // The input type is picked from the open editor's input, not from the parameters'
      // persistence flag.
      if (currentBrowserEditor.getEditorInput() instanceof WebkitNonPersistentEditorInput) {
        WebkitNonPersistentEditorInput input =
          (WebkitNonPersistentEditorInput) currentBrowserEditor.getEditorInput();
        currentEditoHomeUrl = input.getHomeUrl();
        currentPluginId = input.getPluginId();
      } else if (currentBrowserEditor.getEditorInput() instanceof WebkitEditorInput) {
        WebkitEditorInput input = (WebkitEditorInput) currentBrowserEditor.getEditorInput();
        currentEditoHomeUrl = input.getHomeUrl();
        currentPluginId = input.getPluginId();

      }

      String editorToOpenHomeUrl = getEditorUrl(parameters);
      String editorToOpenPluginId = getPluginId(parameters);

      // A matching home URL or a matching plugin id is enough, so another editor from the same
      // plugin counts as handled even when its URL differs. Both comparisons are case-sensitive.
      isHandled = (currentEditoHomeUrl != null && currentEditoHomeUrl.equals(editorToOpenHomeUrl))
          || (currentPluginId != null && currentPluginId.equals(editorToOpenPluginId));
    }

    return isHandled;
  }

  /**
   * Creates the editor input from the parameters.
   *
   * @param parameters the parameters used to open the editor.
   * @return the editor input
   */
  protected AbstractEditorInput createEditorInput(Map<String, String> parameters) {

    String name = getEditorName(parameters);
    String url = getEditorUrl(parameters);
    String pluginId = getPluginId(parameters);
    Boolean isPersistent = isPersistent(parameters);

    // A name is required, and so is at least one of the plugin id and the URL. Example: name "A"
    // with URL null and plugin id "p" is accepted.
    if (((pluginId == null) && (url == null)) || (name == null)) {
      throw new IllegalArgumentException("Parameter cannot be null for web application");
    } else {
      if (!isPersistent) {

        // Built with null arguments and filled through setters, so a null URL or plugin id is
        // stored as is.
        WebkitNonPersistentEditorInput input = new WebkitNonPersistentEditorInput(null, null);
        input.setName(name);
        input.setHomeUrl(url);
        input.setPluginId(pluginId);
        return input;

      } else {
        WebkitEditorInput input = new WebkitEditorInput(null, null);
        input.setName(name);
        input.setHomeUrl(url);
        input.setPluginId(pluginId);
        return input;
      }
    }

  }

  /**
   * Extracts the editor URL from the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @return the editor URL
   */
  protected String getEditorUrl(Map<String, String> parameters) {
    String url = parameters.get("url");
    logger.info("url for editor before html chars unescaping: " + url);
    // HTML entities in the parameter are decoded, e.g. "x?a=1&amp;b=2" becomes "x?a=1&b=2". A
    // missing "url" stays null.
    String unescapedUrl = StringEscapeUtils.unescapeHtml4(url);
    logger.info("url for editor after html chars unescaping: " + unescapedUrl);
    return unescapedUrl;
  }

  /**
   * Determines the ID of the editor used to do the opening.
   *
   * @param parameters the parameters used to open the editor
   * @return the ID of the editor
   */
  protected String getEditorId(Map<String, String> parameters) {
    // containsKey is checked rather than a null value, so an "editorId" key present with a null
    // value returns null, not the default id.
    return parameters.containsKey("editorId") ? parameters.get("editorId")
        : "com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor";
  }

  /**
   * Extracts plugin id from the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @return the plugin id of the plugin using this handler
   */
  protected String getPluginId(Map<String, String> parameters) {
    return parameters.get("pluginId");
  }

  /**
   * Determines if the editor matching the parameters is currently the active editor.
   *
   * @param parameters the parameters used to open the editor
   * @return whether or not the editor is currently active
   */
  protected boolean isActiveEditor(Map<String, String> parameters) {
    IEditorPart currentEditor = getActiveEditor();
    return isHandledEditor(currentEditor, parameters);
  }

  /**
   * Determines if an editor is already opened.
   *
   * @param parameters the parameters used to open the editor
   * @return whether or not the editor is already opened
   */
  protected boolean isEditorOpened(Map<String, String> parameters) {

    boolean opened = false;

    IWorkbenchPage page = getActivePage();

    // Stops at the first editor that handles the parameters; only the active page is searched.
    for (IEditorReference ref : page.getEditorReferences()) {
      if (isHandledEditor(ref.getEditor(false), parameters)) {
        opened = true;
        break;
      }
    }

    return opened;
  }

  /**
   * Opens an editor matching the parameters.
   *
   * @param parameters the parameters used to open the editor
   */
  protected void openEditor(Map<String, String> parameters) {

    AbstractEditorInput input = createEditorInput(parameters);

    try {
      AbstractWebkitEditor abstractWebkitEditor = (AbstractWebkitEditor) getActivePage()
          .openEditor(input, getEditorId(parameters));
      // JavaScript runs here only on a newly opened editor; an already open one gets it through
      // loadUrlAndExecuteJS.
      if (parameters.get("javascript") != null) {
        abstractWebkitEditor.executeJavaScript(parameters.get("javascript"));
      }
    } catch (PartInitException e) {
      // A failed open is only logged, and the JavaScript is not run.
      logger.warning("Unable to open editor.", e);
    }
  }

  /**
   * Sets the focus on an editor matching the parameter.
   *
   * @param parameters the parameters used to open the editor
   */
  protected void setFocusOnEditor(Map<String, String> parameters) {

    IWorkbenchPage page = getActivePage();

    for (IEditorReference ref : page.getEditorReferences()) {
      IEditorPart editor = ref.getEditor(false);
      if (isHandledEditor(editor, parameters)) {

        // The URL is loaded and the JavaScript run before activation, and only on the first
        // matching editor.
        loadUrlAndExecuteJS((AbstractWebkitEditor) editor, parameters);

        page.activate(editor);
        break;
      }
    }
  }

  /**
   * Extracts the active page from the application.
   *
   * @return the active page
   */
  protected IWorkbenchPage getActivePage() {
    return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  /**
   * Extracts the active page from the application.
   *
   * @param parameters the parameters used to open the editor
   * @return the active page
   */
  protected IWorkbenchPage getActivePage(Map<String, String> parameters) {
    // Searches the active page of every window, not only the active one. Returns the first page
    // with a matching editor, or null when none matches.
    IWorkbenchPage result = null;

    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
      IWorkbenchPage page = window.getActivePage();
      pageLoop: for (IEditorReference ref : page.getEditorReferences()) {
        IEditorPart editor = ref.getEditor(false);
        if (isHandledEditor(editor, parameters)) {
          result = page;
          break pageLoop;
        }
      }

      if (result != null) {
        break;
      }
    }

    return result;
  }

  /**
   * Extracts the editor name from the parameters.
   *
   * @param parameters the parameters used to open the editor
   * @return the name of the editor
   */
  protected String getEditorName(Map<String, String> parameters) {
    return parameters.get("name");
  }

  /**
   * Extracts the active editor.
   *
   * @return the active editor
   */
  protected IEditorPart getActiveEditor() {
    return EditorUtils.getActiveEditor();
  }

  /**
   * Reads the persistence indicator from the parameters; defaults to persistent when absent.
   *
   * @param parameters the parameters used to open the editor
   * @return whether the editor input is persistent
   */
  protected Boolean isPersistent(Map<String, String> parameters) {
    String persistentInd = parameters.get("persistInd");

    // An absent value means persistent. Any value other than "true", ignoring case, means
    // non-persistent: "TRUE" gives true, "yes" gives false.
    return persistentInd == null ? true : Boolean.valueOf(persistentInd);
  }

  /**
   * Loads the URL from the parameters into the editor when it differs from the current home URL, then runs
   * the JavaScript from the parameters, if the editor belongs to the same plugin.
   */
  private void loadUrlAndExecuteJS(AbstractWebkitEditor editor, Map<String, String> parameters) {
    if (getEditorId(parameters).equals(editor.getSite().getId())) {
      String currentEditoHomeUrl = null;
      String currentPluginId = null;

      IEditorInput editorInput = editor.getEditorInput();

      if (editorInput instanceof WebkitEditorInput) {
        currentEditoHomeUrl = ((WebkitEditorInput) editorInput).getHomeUrl();
        currentPluginId = ((WebkitEditorInput) editorInput).getPluginId();
      } else if (editorInput instanceof WebkitNonPersistentEditorInput) {
        currentEditoHomeUrl = ((WebkitNonPersistentEditorInput) editorInput).getHomeUrl();
        currentPluginId = ((WebkitNonPersistentEditorInput) editorInput).getPluginId();
      }

      String parameterPluginId = getPluginId(parameters);

      // Nothing is loaded or run unless both plugin ids are present and equal. A URL-only match
      // from isHandledEditor is not enough.
      if (currentPluginId == null || parameterPluginId == null
          || !currentPluginId.equals(parameterPluginId)) {
        return;
      }

      String parameterUrl = getEditorUrl(parameters);

      // The comparison ignores case. The input's home URL is updated before loading, so later
      // matching in isHandledEditor uses the new URL.
      if (currentEditoHomeUrl != null && parameterUrl != null
          && !currentEditoHomeUrl.equalsIgnoreCase(parameterUrl)) {
        if (editorInput instanceof WebkitEditorInput) {
          ((WebkitEditorInput) editorInput).setHomeUrl(parameterUrl);
        } else if (editorInput instanceof WebkitNonPersistentEditorInput) {
          ((WebkitNonPersistentEditorInput) editorInput).setHomeUrl(parameterUrl);
        }

        editor.loadUrl(parameterUrl);
      }

      // Runs even when the URL was the same and nothing was reloaded.
      String parameterJS = parameters.get("javascript");

      if (parameterJS != null) {
        editor.executeJavaScript(parameterJS);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void notifyEditorIsFocused(Map<String, String> parameters) {
    // The active editor must be an AbstractWebkitEditor, or this cast throws.
    loadUrlAndExecuteJS((AbstractWebkitEditor) getActiveEditor(), parameters);
  }

}
