/*
 * Answers expression tests about the assistant view tied to an editor. The receiver is the editor,
 * args[0] is the view's primary id, and OpenViewHandler supplies the secondary id for that editor.
 * The view counts as opened only if its part is instantiated, and as hidden if OpenViewHandler
 * lists it among hidden views. The property name then picks which combination is returned.
 */
package com.zendanix.edge.platform.core.editor.internal.commands.testers;

import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;
import com.zendanix.edge.platform.core.ui.views.ISingleInstanceAssistantView;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Property tester for Assistant views associated with editors.
 * 
 * 
 */
public class EditorAssistantPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		boolean retval = false;
		IEditorPart editor = (IEditorPart) receiver;
		String primaryId = (String) args[0];
		String secondaryId = OpenViewHandler.getAssistantSecondaryId(editor);
		WorkbenchPage page = (WorkbenchPage) editor.getSite().getPage();
		IViewReference ref = getViewReference(page, primaryId, secondaryId, editor);
		boolean opened = ((ref != null) && (ref.getView(false) != null));
		boolean hidden = false;
		if (opened) {
			hidden = testViewHiddenProperty(editor, ref.getView(false));
		}

		// Property names match case-insensitively; an unknown property leaves the result false.
		if ("hasAssistantOpened".equalsIgnoreCase(property)) {
			retval = opened;
		} else if ("hasAssistantVisible".equalsIgnoreCase(property)) {
			retval = opened && !hidden;
		} else if ("hasAssistantHidden".equalsIgnoreCase(property)) {
			retval = opened && hidden;
		}

		// With a Boolean expected value, the result is whether retval matches it, e.g. a retval of
		// false with an expected value of false returns true.
		if (expectedValue instanceof Boolean) {
			boolean expectedBool = ((Boolean) expectedValue).booleanValue();
			if (retval == expectedBool) {
				return true;
			} else {
				return false;
			}
		}

		return retval;
	}

	private boolean testViewHiddenProperty(IEditorPart editor,
			IViewPart view) {
		boolean hidden;
		hidden = OpenViewHandler.getHiddenViews().contains(view);
		return hidden;
	}
	
	private IViewReference getViewReference(WorkbenchPage page, String primaryId,
			String secondaryId, IEditorPart editor) {
		// Falls back to a lookup by primary id alone, but rejects a single-instance assistant
		// bound to a different editor so that it is not reported for this one.
		IViewReference ref = page.findViewReference(primaryId, secondaryId);
		if (ref == null) {
			ref = page.findViewReference(primaryId);
			if (ref != null) {
				IViewPart part = ref.getView(false);
				if (part instanceof ISingleInstanceAssistantView) {
					ISingleInstanceAssistantView view = (ISingleInstanceAssistantView) part;
					if(view.getAssociatedEditor() != editor) {
						ref = null;
					}
				}
			}
		}
		return ref;
	}
}
