/*
 * Opens AboutDialog without blocking, with osgi.arch set to x86_64 and the branding variable
 * under_license set to true, then finds the StyledText whose data id is versionLabel and compares
 * its whole text. Without an SWT display the test is skipped; the property and the variable are
 * restored afterwards.
 */
package com.zendanix.edge.app.internal.ui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zendanix.edge.app.AppTestSupport;

import java.util.Calendar;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The About text as the dialog shows it.
 */
class AboutDialogTest {

	@BeforeAll
	static void startBundle() throws Exception {
		// Starting the bundle gives the dialog the branding proxy that reads
		// AppTestSupport.variables.
		AppTestSupport.start();
	}

	/**
	 * The marketing version (from the application bundle's version, 0.0.0 without a framework) with
	 * the OS architecture, the current year, and the licence note when the branding asks for it.
	 */
	@Test
	void showsTheMarketingVersionTheYearAndTheLicenceNote() {
		try {
			Display.getDefault();
		} catch (SWTError | LinkageError e) {
			assumeTrue(false, "no SWT display: " + e); //$NON-NLS-1$
		}
		String arch = System.getProperty("osgi.arch"); //$NON-NLS-1$
		// A fixed architecture keeps the expected text the same on every machine.
		System.setProperty("osgi.arch", "x86_64"); //$NON-NLS-1$ //$NON-NLS-2$
		// Makes the branding answer "true" for under_license, which adds the licence sentence.
		AppTestSupport.variables.put("under_license", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		AboutDialog dialog = new AboutDialog(null);
		try {
			// open returns at once instead of running the dialog's event loop.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The year is read at test time, since the dialog shows the current one.
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
			assertEquals("Edge\n\nVersion 0.0.0 x86_64\n\nCopyright " + year + ". All rights reserved.\n\nUsed under license.", //$NON-NLS-1$ //$NON-NLS-2$
					text(dialog.getShell()));
		} finally {
			dialog.close();
			AppTestSupport.variables.remove("under_license"); //$NON-NLS-1$
			if (arch == null) {
				System.clearProperty("osgi.arch"); //$NON-NLS-1$
			} else {
				System.setProperty("osgi.arch", arch); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Depth-first search; null when no versionLabel exists, which then fails assertEquals.
	 */
	private static String text(Control control) {
		if ("versionLabel".equals(control.getData("id"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return ((StyledText) control).getText();
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String text = text(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
