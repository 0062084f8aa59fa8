/*
 * A Nebula date chooser whose setLocale, after the base locale handling, rewrites the weekday
 * column headers. Each header shows one character of the short weekday name in upper case, and its
 * tooltip shows the full weekday name. Chinese in Taiwan is swapped for English before anything
 * else.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.eclipse.nebula.widgets.datechooser.DateChooser;
import org.eclipse.swt.widgets.Composite;

/**
 * See {@link DateChooser}
 *
 */
public class CDateChooser extends DateChooser {

	/**
	 * @param parent
	 *            {@link #getParent()}
	 * @param style
	 *            {@link #getStyle()}
	 */
	public CDateChooser(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public void setLocale(Locale locale) {
		if ("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry())) {
			locale = Locale.ENGLISH;
		}
		super.setLocale(locale);
		DateFormatSymbols symboles = df1.getDateFormatSymbols();
		String[] sn = symboles.getShortWeekdays();
		String[] ln = symboles.getWeekdays();
		// f starts at the first day of week and steps through indexes 1 to 7, wrapping 7 back to 1
		// (7 % 7 + 1 = 1).
		int f = firstDayOfWeek;
		for (int i = 0; i < headers.length; i++) {
			int beginIndex = 0;
			int endIndex = 1;
			// For any Chinese locale the third character of the short name is taken instead of the
			// first.
			if ("zh".equals(locale.getLanguage())) {
				beginIndex = 2;
				endIndex = 3;
			}
			headers[i].setText(sn[f].substring(beginIndex, endIndex).toUpperCase());
			headers[i].setToolTipText(ln[f]);
			f = (f % 7) + 1;
		}
	}
}
