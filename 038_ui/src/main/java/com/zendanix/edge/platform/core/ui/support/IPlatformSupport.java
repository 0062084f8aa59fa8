package com.zendanix.edge.platform.core.ui.support;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Interface to be implemented by OS specific platform support classes.
 *
 */
public interface IPlatformSupport {

	/**
	 * Set the title of the window with the specified handle to the specified title.
	 *
	 * @param handle
	 *            - handle of the window
	 * @param title
	 *            - new title for the window
	 */
	void setWindowText(int handle, String title);

	/**
	 * Create a shadow shell using the provided @{link Rectangle}
	 *
	 * @param r
	 *            - r.x - location of the left edge of the shell r.y - location of the top edge of
	 *            the shell r.width - shell width r.height - shell height
	 * @return A new @{link Shell}
	 */
	Shell createShadowShell(Rectangle r);

	/**
	 * Show the specified print dialog
	 *
	 * @param data
	 *            - the PrinterData response from the dialog
	 * @return A SWT dialog response code
	 */
	int getPrintCode(PrinterData data);

	/**
	 * Set the print range to all or selection
	 *
	 * @param scope
	 *            - all or selection
	 * @param showGroupRadios
	 *            - should the scope radios be enabled
	 * @param dialog
	 *            - the print dialog that should be updated
	 */
	void setPrintRange(short scope, boolean showGroupRadios, PrintDialog dialog);

	/**
	 * Add shield icon to button
	 *
	 * @param button
	 *            - the control to add the icon to.
	 */
	void setShieldIcon(Control button);

	/**
	 * Retrieve the associated icon from an executable file
	 *
	 * @param executablePath
	 *            - file path
	 * @param returnLargestAvailable
	 *            - if true, return the largest available icon, if false, return the lowest resolution
	 *            available
	 * @return ImageData for the specified icon or null, not available
	 */
	ImageData getExecutableFileIcon(String executablePath, boolean returnLargestAvailable);

	/**
	 * Returns the scale factor for the current platform.
	 *
	 * @return the scale factor
	 */
	float getScaleFactor();

}
