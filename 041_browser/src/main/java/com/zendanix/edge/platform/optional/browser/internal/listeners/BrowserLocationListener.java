/*
 * Reacts to navigation in a browser. After each location change it asks the evaluation service to
 * re-evaluate the back and forward enablement properties, so the buttons follow the new history.
 * Before a change to the "javascript:close();" location it closes the active editor.
 */
package com.zendanix.edge.platform.optional.browser.internal.listeners;

import com.zendanix.edge.platform.optional.browser.internal.Activator;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Updates browser's back/forward button enable state
 */
public class BrowserLocationListener implements LocationListener {
	
	@Override
	public void changed(LocationEvent event) {
		IEvaluationService evaluationService = Activator.getEvaluationService();
		evaluationService.requestEvaluation("com.zendanix.edge.platform.optional.browser.isBackEnabled");
        evaluationService.requestEvaluation("com.zendanix.edge.platform.optional.browser.isForwardEnabled"); 		
	}

	@Override
	public void changing(LocationEvent event) {
		//javascript:close() triggered when a close link is clicked
		if (event.location.equals("javascript:close();")) {
			// The editor to close comes from the active workbench page, not from the event's
			// source browser.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IEditorPart editorPart = page.getActiveEditor();
			// Passing true lets the workbench save the editor's contents if needed before closing
			// it.
			page.closeEditor(editorPart,true);
		}
	}

}
