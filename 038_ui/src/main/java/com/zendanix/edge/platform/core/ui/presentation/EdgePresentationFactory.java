/*
 * Presentation factory that customises the workbench look by supplying its own sashes with a fixed
 * size and its own presentation for view stacks. Every other presentation is inherited unchanged
 * from the standard workbench factory.
 */
package com.zendanix.edge.platform.core.ui.presentation;

import com.zendanix.edge.platform.core.ui.widgets.CSash;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;

public class EdgePresentationFactory extends WorkbenchPresentationFactory {

	/*
	 * @see org.eclipse.ui.presentations.AbstractPresentationFactory#createSash(Composite, int)
	 */
	@Override
	public Sash createSash(Composite parent, int style) {
		// Only the orientation bits of the incoming style are kept, and they pass unchanged into
		// the SWT style of the new sash.
		int swtOrientation = style & (SASHORIENTATION_HORIZONTAL | SASHORIENTATION_VERTICAL);
		Sash sash = new CSash(parent, SWT.NONE | swtOrientation | SWT.SMOOTH);
		return sash;
	}

	/*
	 * @see org.eclipse.ui.presentations.AbstractPresentationFactory#getSashSize(int )
	 */
	@Override
	public int getSashSize(int instanceFlags) {
		// Every sash gets the same size, whatever instance flags are given.
		return 10;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.presentations.AbstractPresentationFactory#createViewPresentation(org.eclipse.swt.widgets.Composite,
	 * org.eclipse.ui.presentations.IStackPresentationSite)
	 */
	@Override
	public StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site) {
		// Each view stack is built with the given site and parent.
		return new PShelfStackPresentation(site, parent);
	}

}
