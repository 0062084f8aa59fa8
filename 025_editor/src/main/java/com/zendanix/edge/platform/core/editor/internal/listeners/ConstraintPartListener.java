package com.zendanix.edge.platform.core.editor.internal.listeners;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.listeners.PartListenerAdapter;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * This part listener gets notified when an editor part is opened or closed
 * to update the editor constraints.
 * 
 */
public class ConstraintPartListener extends PartListenerAdapter {

	/**
	 * Initialised when the class loads, so the Activator must already be started.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	/**
	 * Creates a new listener.
	 */
	public ConstraintPartListener() {
		logger.fine("Editors Constraint Listener created");
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// Only editor parts count toward editor constraints; views are ignored.
		if (!(part instanceof IEditorPart)) {
			return;
		}

		// avoid going down to EditorUtils when workbench is being closed
		if (PlatformUI.getWorkbench().isClosing()) {
			return;
		}

		EditorUtils.updateEditorConstraints(part.getSite().getId());
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		if (!(part instanceof IEditorPart)) {
			return;
		}

		// Recomputes closeability for every open editor that shares the new editor's ID.
		EditorUtils.updateEditorConstraints(part.getSite().getId());
	}
}
