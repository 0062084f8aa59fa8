/*
 * Checks that CGradientComposite rebuilds its background image at the composite's height on each
 * resize, disposes the old image, and lets the last image go with the shell.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class CGradientCompositeTest {

	@Test
	void theGradientIsTheBackgroundForTheCurrentHeightUntilDisposed() {
		Shell shell = null;
		// Without a usable SWT display the test is skipped, not failed; assumeTrue(false) aborts
		// before the shell is used.
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e);
		}
		try {
			CGradientComposite composite = new CGradientComposite(shell, SWT.NONE);
			composite.setSize(200, 40);
			Image first = composite.getBackgroundImage();
			assertEquals(40, first.getBounds().height);
			assertFalse(first.isDisposed());

			composite.setSize(200, 60);
			Image second = composite.getBackgroundImage();
			assertEquals(60, second.getBounds().height);
			// Resizing from 40 to 60 disposed the 40-pixel image.
			assertTrue(first.isDisposed());

			shell.dispose();
			assertTrue(second.isDisposed());
		} finally {
			shell.dispose();
		}
	}
}
