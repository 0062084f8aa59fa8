package com.zendanix.edge.platform.core.ui.internal.utils;

import com.zendanix.edge.platform.core.ui.support.PlatformExtensionParser;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Font utility methods.
 */
public class FontUtils {

	private FontUtils() {
		//ensure non instantiable
	}
	
	/**
	 * Converts `AWT` typeface object to a corresponding `SWT` font object.
	 * <p>
	 * The input font size is multiplied by the scale factor reported by the
	 * OS support.
	 * </p>
	 */
	public static Font convertAwtFont(final Device device, final java.awt.Font awtFont) {
		final float factor = PlatformExtensionParser.getOsSupport().getScaleFactor();
		// The point size is scaled and then truncated. For example, size 12 gives 15 at factor
		// 1.25, and 13 at factor 1.1.
		final int h = (int) (awtFont.getSize() * factor);
		// AWT's PLAIN, BOLD and ITALIC values equal SWT's NORMAL, BOLD and ITALIC, so the style
		// passes through unchanged.
		final FontData fontData = new FontData(awtFont.getFamily(), h, awtFont.getStyle());
		// The Font is new and must be disposed by the caller.
		final Font font = new Font(device, fontData);
		return font;
	}
}
