package com.zendanix.edge.platform.optional.browser.natives;

import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.IBrowserBoxCreator;

import org.eclipse.swt.widgets.Composite;

/**
 * Browser Box factory class
 *
 */
public class BrowserBoxCreator implements IBrowserBoxCreator {
	/**
	 * Creates a new instance of BrowserBox
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style; if the 0x8000 style bit is set, an
	 *            IllegalArgumentException is thrown
	 * @return IBrowserBox instance
	 */
	public IBrowserBox create(Composite parent, int style) {
		// The style check stays in BrowserBox; its IllegalArgumentException reaches the caller of
		// create unchanged.
		return new BrowserBox(parent, style);
	}

}
