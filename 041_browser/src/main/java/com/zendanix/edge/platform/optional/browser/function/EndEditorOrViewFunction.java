/*
 * Holds the part that hosts the page. When called, it schedules that part's close with
 * Display.asyncExec and returns null at once.
 */
package com.zendanix.edge.platform.optional.browser.function;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;
import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Exposes the JS function "endEditorOrView": () closes the editor or view hosting the page. The
 * close runs after the call returns to the page.
 */
public class EndEditorOrViewFunction extends BrowserFunction {

	private final WorkbenchPart part;

	public EndEditorOrViewFunction(Browser browser, WorkbenchPart part) {
		super(browser, "endEditorOrView");
		this.part = part;
	}

	@Override
	public Object function(Object[] arguments) {
		// asyncExec lets the call finish in the page before the part, and the browser inside it,
		// is disposed.
		Display.getDefault().asyncExec(() -> {
			// A part that is neither a view nor an editor is left open.
			if (part instanceof IViewPart) {
				OpenViewHandler.closeView((IViewPart) part);
			} else if (part instanceof IEditorPart) {
				EditorUtils.closeEditor((IEditorPart) part);
			}
		});
		// No value is returned to the script.
		return null;
	}
}
