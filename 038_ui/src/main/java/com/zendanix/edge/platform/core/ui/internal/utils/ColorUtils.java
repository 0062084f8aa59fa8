package com.zendanix.edge.platform.core.ui.internal.utils;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Color utility methods. 
 */
public class ColorUtils {

	/**
	* Private constructor to prevent instantiation of this utility class.
	*/
	private ColorUtils() {
		//ensure non instantiable
	}
	
	/**
	 * Returns the system color matching the specified
	 * constant.
	 * 
	 * @param colorId must be a valid SWT constant
	 * @return the system color matching the specified constant
	 */
	public static Color getSystemColor(Display device, int colorId) {
		// On Mac this returns a new Color copying the system color's RGB, which the caller owns
		// and must dispose. Elsewhere it returns the shared system color, which must not be
		// disposed.
		if (Util.isMac()) {
			Color c = device.getSystemColor(colorId);
			return new Color(device, c.getRGB());
		} else {
			return device.getSystemColor(colorId);
		}
	}
	
	/**
	 * Updates all R, G, B values of the given {@code color}
	 * by given {@code delta}
	 * and return new instance of {@code Color} based on new values
	 * (not less than 0 and not more than 255).
	 * When {@code delta} is negative, the {@code color}
	 * will become darker, and if {@code delta} is positive,
	 * the {@code color} will become brighter instead.
	 */
	public static Color getTransformed(Display display,
										Color color,
										int delta) {

		// Each channel is clamped separately. For example, (250, 100, 10) with delta +20 gives
		// (255, 120, 30). The returned Color is new and must be disposed by the caller.
		int r = getCheckedColorValue(color.getRed() + delta);
		int g = getCheckedColorValue(color.getGreen() + delta);
		int b = getCheckedColorValue(color.getBlue() + delta);
		return new Color(display, r, g, b);
	}
	
	/**
	 * Clamps to the range 0..255. For example, -5 gives 0 and 300 gives 255.
	 */
	public static int getCheckedColorValue(int value) {
		if (value < 0)
			return 0;
		if (value > 255)
			return 255;
		return value;
	}
}
