/*
 * Stand-in for org.eclipse.nebula.widgets.datechooser.DateChooserTheme of the Nebula widgets,
 * which Maven Central does not serve. It holds only the members the project calls: the no-arg
 * constructor, getDefaultTheme(), setFont(Font), setSelectedBackground(Color) and
 * setFocusColor(Color) (038 CalendarPopup, WidgetsFactory). A null value leaves the stand-in
 * DateChooser's own default (its parent's font, the system list-selection colours).
 */
package org.eclipse.nebula.widgets.datechooser;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Font and colours applied by {@link DateChooser#setTheme(DateChooserTheme)}.
 */
public class DateChooserTheme {

	private static final DateChooserTheme DEFAULT = new DateChooserTheme();

	private Font font;
	private Color selectedBackground;
	private Color focusColor;

	/**
	 * @return the theme shared by every chooser that is given no other
	 */
	public static DateChooserTheme getDefaultTheme() {
		return DEFAULT;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setSelectedBackground(Color selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	public void setFocusColor(Color focusColor) {
		this.focusColor = focusColor;
	}

	Font getFont() {
		return font;
	}

	Color getSelectedBackground() {
		return selectedBackground;
	}

	Color getFocusColor() {
		return focusColor;
	}
}
