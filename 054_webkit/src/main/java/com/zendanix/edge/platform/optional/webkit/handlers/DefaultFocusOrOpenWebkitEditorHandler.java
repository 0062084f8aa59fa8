/*
 * Handler that focuses a matching webkit editor or opens a new one, using
 * FocusOrOpenWebkitEditorHandler unchanged: each override only calls super. Every override except
 * getEditorUrl is final, so a subclass can change only how the URL is read from the parameters,
 * while matching, input creation, opening and focusing stay fixed.
 */
package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.core.editor.editors.inputs.AbstractEditorInput;

import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Default class for handler to focus on an existing instance of an browser based editor or open a new editor and give it
 * focus.
 *
 */
@SuppressWarnings("PMD.FinalMethodInFinalClass")
public class DefaultFocusOrOpenWebkitEditorHandler extends FocusOrOpenWebkitEditorHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object execute(ExecutionEvent event) throws ExecutionException {
    return super.execute(event);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void notifyEditorIsFocused(Map<String, String> parameters) {
    // Acts only when the active editor's plugin id equals the pluginId parameter; a different URL
    // (compared ignoring case) is then loaded, and any javascript parameter is run.
    super.notifyEditorIsFocused(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void addHandlerListener(IHandlerListener handlerListener) {
    super.addHandlerListener(handlerListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void dispose() {
    super.dispose();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void fireHandlerChanged(HandlerEvent handlerEvent) {
    super.fireHandlerChanged(handlerEvent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final boolean hasListeners() {
    return super.hasListeners();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isEnabled() {
    return super.isEnabled();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isHandled() {
    return super.isHandled();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void removeHandlerListener(IHandlerListener handlerListener) {
    super.removeHandlerListener(handlerListener);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void setBaseEnabled(boolean state) {
    super.setBaseEnabled(state);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setEnabled(Object evaluationContext) {
    super.setEnabled(evaluationContext);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final boolean isHandledEditor(IEditorPart editor, Map<String, String> parameters) {
    // Matches by editor id first, then by equal home URL or equal plugin id; for example, the same
    // pluginId with a different url still matches.
    return super.isHandledEditor(editor, parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final AbstractEditorInput createEditorInput(Map<String, String> parameters) {
    // Throws IllegalArgumentException when name is missing, or when url and pluginId both are; an
    // absent persistInd gives a persistent input, and any value other than "true" (ignoring case)
    // gives a non-persistent one.
    return super.createEditorInput(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getEditorUrl(Map<String, String> parameters) {
    // The one override left open; the parent decodes HTML entities, so "a&amp;b" becomes "a&b",
    // and a missing url stays null.
    return super.getEditorUrl(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final String getEditorId(Map<String, String> parameters) {
    // Without an editorId parameter, the AbstractWebkitEditor class name is used as the editor id.
    return super.getEditorId(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final String getPluginId(Map<String, String> parameters) {
    return super.getPluginId(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final boolean isActiveEditor(Map<String, String> parameters) {
    return super.isActiveEditor(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final boolean isEditorOpened(Map<String, String> parameters) {
    // References are read with getEditor(false), so editors not yet restored yield null and never
    // count as open.
    return super.isEditorOpened(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void openEditor(Map<String, String> parameters) {
    // After opening, the javascript parameter, if any, runs in the new editor; a PartInitException
    // is only logged.
    super.openEditor(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final void setFocusOnEditor(Map<String, String> parameters) {
    // Only the first matching editor is updated and activated.
    super.setFocusOnEditor(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final IWorkbenchPage getActivePage() {
    return super.getActivePage();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final String getEditorName(Map<String, String> parameters) {
    return super.getEditorName(parameters);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final IEditorPart getActiveEditor() {
    return super.getActiveEditor();
  }

}
