package com.zendanix.edge.platform.core.common.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Utility class that holds methods for clearing descendant components, to get the controls back to their default state.
 * 
 */
public class ClearUtil {

	/**
	 * Utility class. Do not instantiate
	 */
	private ClearUtil() {
	}

	/**
	 * Iterates over the given parent control's descendants and resets their values to the default state.
	 * 
	 * @param parent the parent Composite
	 */
	public static void clear(Composite parent) {
		// Text is emptied, combos go back to their first item and lists lose their selection.
		// Check and radio buttons are unchecked, and expandable sections are collapsed.
		for (Control c : parent.getChildren()) {
			if (c instanceof Text) {
				((Text)c).setText("");
			} else if (c instanceof Combo) {
				((Combo)c).select(0);
			} else if (c instanceof List) {
				((List)c).deselectAll();
			} else if (c instanceof Button) {
				Button b = (Button)c;
				if ((b.getStyle() & SWT.CHECK) != 0 || (b.getStyle() & SWT.RADIO) != 0) {
					b.setSelection(false);
				}
			} else if (c instanceof ExpandableComposite) {
				((ExpandableComposite)c).setExpanded(false);
			}
			// This is a separate check rather than an else, so composites handled above, such as
			// ExpandableComposite, are also cleared recursively.
			if (c instanceof Composite) {
				clear((Composite)c);
			}
		}
	}
}
