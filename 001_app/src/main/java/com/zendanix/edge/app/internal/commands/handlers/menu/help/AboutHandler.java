/*
 * Command handler for the Help menu's About entry. Executing it opens a modal AboutDialog, and the
 * element updater sets the menu item's text from the localized about title.
 */
package com.zendanix.edge.app.internal.commands.handlers.menu.help;

import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.app.internal.ui.dialogs.AboutDialog;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * A handler for opening the about dialog
 *
 */
public class AboutHandler extends AbstractHandler implements IElementUpdater {
    @SuppressWarnings("restriction")
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // The dialog is parented to the shell of the active workbench window; if no window is
        // active, getActiveWorkbenchWindow returns null and this line throws a
        // NullPointerException.
        AboutDialog dialog = new AboutDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        dialog.open();

        // The handler returns no result to the command framework.
        return null;
    }

    /**
     * Called by the framework whenever the menu element is refreshed, so the label follows the
     * currently loaded messages.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void updateElement(UIElement element, Map parameters) {
        // sets the menu element text to the about title

        element.setText(Messages.about_title);

    }
}
