/*
 * Menu action showing a workbench part's title and image; running it activates that part on the
 * active window's page.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.dynamic;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Action that activates a workbench part.
 * 
 * 
 */
class ActivateEditorAction extends Action {
	private IWorkbenchPart part;

	/**
	 * 
	 * @param part the part to activate
	 */
	public ActivateEditorAction(IWorkbenchPart part) {
		this.part = part;
		String title = part.getTitle();
		// Action labels treat text after '@' as an accelerator, so a trailing '@' keeps the whole
		// title as the label, e.g. "a@b" becomes "a@b@".
		if (title.contains("@")) {
			title = title + "@";
		}
		if (title.contains("&")) {
			title = title.replace("&", "&&");
		}

		setText(title);
		setImageDescriptor(ImageDescriptor.createFromImage(part.getTitleImage()));
	}

	@Override
	public void run() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(part);
	}
}
