package com.zendanix.edge.platform.core.editor.internal.commands.testers;

import com.zendanix.edge.platform.core.editor.utils.EditorUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.ui.IEditorPart;

/**
 * Implementation of a property tester to determine if an editor has been
 * restricted.
 * 
 
 * 
 */
public class EditorPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {

		boolean retval = false;
		if (property.equalsIgnoreCase("isRestricted")) { //$NON-NLS-1$
			String editorId = (String) args[0];
			int maximum = EditorUtils.getEditorMaximumConstraint(editorId);
			// A maximum of 0 means no limit, so the result stays false before the
			// expected-value comparison.
			if (maximum != 0) { // restriction applies
				// Restricted once the count reaches the maximum, e.g. maximum 3 with 3 open gives
				// true.
				retval = (EditorUtils.countEditors(editorId) >= maximum);
			}
		} else if (property.equalsIgnoreCase("isCloseable")) {
			IEditorPart part = (IEditorPart) receiver;
			// Constraints for this editor id are updated first so isCloseable reflects them.
			EditorUtils.updateEditorConstraints(part.getSite().getId());
			retval = part.getSite().getService(MPart.class).isCloseable();
		}

		// A Boolean expected value turns the result into whether it matches.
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

}
