package com.zendanix.edge.platform.optional.webkit.handlers;

import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;

import java.util.Optional;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Handler that perform a paste on the browser editor.
 *
 */
public class PasteHandler extends WebkitActionHandler {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // On Mac, a paste triggered by the MOD1+V key combination is skipped.
    if (Util.isWindows()
        || (Util.isMac() && event != null && Optional.ofNullable(event.getTrigger())
            .filter(Event.class::isInstance).map(Event.class::cast)
            .filter(triggerEvent -> 118 != triggerEvent.keyCode
                || SWT.MOD1 != triggerEvent.stateMask)
            .isPresent())) {
      ((AbstractWebkitEditor) getActiveEditor()).paste();
    }
    // Paste runs only on Windows, or on Mac when the trigger is an Event other than the skipped
    // key combination. A null event or a non-Event trigger on Mac pastes nothing, and other
    // platforms never paste.
    return null;
  }

}
