/*
 * Reports screen size, DPI and derived zoom and scale factors for sizing UI, using AWT for the raw
 * metrics and the Eclipse platform to tell macOS and Windows apart. Zoom comes from DPI, the
 * device scale factor and browser zoom come from zoom, and on Windows width and height are
 * multiplied by the scale factor. The system properties scaleFactor and browserZoomLevel, when
 * set, replace the computed values.
 */
package com.zendanix.edge.platform.core.sso;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;

public class ScreenUtils {

	private static final int MIN_DPI = 72;

	private static Toolkit getToolkit() {
		return Toolkit.getDefaultToolkit();
	}

	public static Dimension getSize() {
		// In a headless environment the size is reported as zero by zero instead of querying the
		// toolkit.
		if (GraphicsEnvironment.isHeadless())
			return new Dimension(); // 0,0

		return getToolkit().getScreenSize();
	}

	public static double getWidth() {
		return isWindowsDisplay() ? getSize().getWidth() * getDeviceScaleFactor() : getSize().getWidth();
	}

	public static double getHeight() {
		return isWindowsDisplay() ? getSize().getHeight() * getDeviceScaleFactor() : getSize().getHeight();
	}

	/**
	 * zoom gives us the indication of how big or small everything is on our
	 * screens
	 */
	public static double getZoomLevel() {
		// macOS measures against a 72 DPI base and other systems against 96, so 144 DPI gives zoom
		// 1.5 on Windows.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			return getDPI() / 72.0;
		return getDPI() / 96.0;
	}

	public static double getBrowserZoomLevel() {

		String useBrowserZoomLevel = System.getProperty("browserZoomLevel");

		if (useBrowserZoomLevel != null)
			return Double.valueOf(useBrowserZoomLevel);

		double zoom = getZoomLevel();

		// On Windows any zoom other than 1.0 is cut by 15 percent, so 1.5 becomes 1.275.
		if (isWindowsDisplay()) {
			if (zoom != 1.0) {
				return zoom * 0.85;
			}
		}

		return zoom;
	}

	public static int getDPI() {
		int dpi = getToolkit().getScreenResolution();
		// Raising low readings to MIN_DPI keeps zoom at or above 1.0 on macOS and 0.75 elsewhere.
		if (dpi < MIN_DPI) {
			dpi = MIN_DPI;
		}
		return dpi;
	}

	public static double getDeviceScaleFactor() {

		String useScaleFactor = System.getProperty("scaleFactor");

		// A value that is not a number makes Double.valueOf throw NumberFormatException.
		if (useScaleFactor != null)
			return Double.valueOf(useScaleFactor);

		double f = 1.0;
		double zoom = getZoomLevel();

		// Zoom up to 1.5 is used as is; above that it is divided by 2, 3 or 4 by range, so zoom
		// 2.5 gives 1.25 and zoom 3.5 gives about 1.17.
		if (zoom <= 1.5) {
			f = zoom;
		} else if (zoom < 3.0) {
			f = zoom / 2;
		} else if (zoom < 4.0) {
			f = zoom / 3;
		} else {
			f = zoom / 4;
		}
		return f;
	}

	public static void printInfo() {

		log(String.format(
				"Screen attributes: res = %s x %s, dpi = %s, zoom = %sx, scaleFactor= %sx, os = %s",
				getWidth(), getHeight(), getDPI(), getZoomLevel(),
				getDeviceScaleFactor(), SWT.getPlatform()));

	}

	public static boolean isWindowsDisplay() {
		return Platform.getOS().equals(Platform.OS_WIN32);
	}

	private static void log(String msg) {
		Activator.getDefault().getLoggerService().info("[SCREEN] " + msg);
	}

}
