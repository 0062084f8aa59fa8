/*
 * Stand-in for org.eclipse.nebula.widgets.datechooser.DateChooser of the Nebula widgets, which
 * Maven Central does not serve. It holds only the members the project calls (038 CDateChooser,
 * CalendarPopup, WidgetsFactory): the constructor (Composite, int), the overridable
 * setLocale(Locale), the protected fields df1, firstDayOfWeek and headers,
 * setSelectedDate(Date), setFocusOnDate(Date), getSelectedDate(), addSelectionListener and
 * setTheme(DateChooserTheme).
 *
 * It is a plain SWT composite: a month title between previous/next buttons, one header label per
 * weekday starting at the locale's first day of the week, and six rows of seven day labels.
 * Clicking a day, or pressing Space or Enter on the focused day, selects it and sends
 * SWT.Selection; the arrow keys move the focused day.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Month calendar from which one date is chosen.
 */
public class DateChooser extends Composite {

	private static final int DAYS_IN_WEEK = 7;
	private static final int ROWS = 6;

	/** Formats the month title ("MMMM yyyy" in the chooser's locale). */
	protected SimpleDateFormat df1;

	/** First day of the week, a Calendar day (Calendar.SUNDAY .. Calendar.SATURDAY). */
	protected int firstDayOfWeek;

	/** One label per weekday, in display order starting at firstDayOfWeek. */
	protected Label[] headers;

	private final Label title;
	private final Label[] days = new Label[DAYS_IN_WEEK * ROWS];
	private final Date[] cellDates = new Date[DAYS_IN_WEEK * ROWS];
	private Calendar month;
	private Date selectedDate;
	private Date focusDate;
	private DateChooserTheme theme = DateChooserTheme.getDefaultTheme();

	public DateChooser(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(DAYS_IN_WEEK, true));
		Button previous = new Button(this, SWT.PUSH);
		previous.setText("<"); //$NON-NLS-1$
		previous.addListener(SWT.Selection, e -> moveMonth(-1));
		title = new Label(this, SWT.CENTER);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, DAYS_IN_WEEK - 2, 1));
		Button next = new Button(this, SWT.PUSH);
		next.setText(">"); //$NON-NLS-1$
		next.addListener(SWT.Selection, e -> moveMonth(1));
		headers = new Label[DAYS_IN_WEEK];
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			headers[i] = new Label(this, SWT.CENTER);
			headers[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		for (int i = 0; i < days.length; i++) {
			final int cell = i;
			days[i] = new Label(this, SWT.CENTER);
			days[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			days[i].addListener(SWT.MouseUp, e -> select(cellDates[cell]));
		}
		addListener(SWT.KeyDown, this::keyDown);
		focusDate = new Date();
		setLocale(Locale.getDefault());
	}

	/**
	 * Sets the month title format, the first day of the week and the weekday headers for the
	 * locale.
	 */
	public void setLocale(Locale locale) {
		df1 = new SimpleDateFormat("MMMM yyyy", locale); //$NON-NLS-1$
		firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek();
		String[] names = df1.getDateFormatSymbols().getShortWeekdays();
		int day = firstDayOfWeek;
		for (Label header : headers) {
			header.setText(names[day]);
			day = day % DAYS_IN_WEEK + 1;
		}
		showMonthOf(focusDate);
	}

	public void setSelectedDate(Date date) {
		selectedDate = date;
		showMonthOf(date);
	}

	public void setFocusOnDate(Date date) {
		focusDate = date;
		showMonthOf(date);
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	/**
	 * The listener's widgetSelected is called when a date is chosen.
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void setTheme(DateChooserTheme theme) {
		this.theme = theme;
		if (theme.getFont() != null) {
			for (Control child : getChildren()) {
				child.setFont(theme.getFont());
			}
		}
		refresh();
	}

	private void keyDown(Event event) {
		Calendar c = Calendar.getInstance();
		c.setTime(focusDate);
		switch (event.keyCode) {
		case SWT.ARROW_LEFT:
			c.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case SWT.ARROW_RIGHT:
			c.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case SWT.ARROW_UP:
			c.add(Calendar.DAY_OF_MONTH, -DAYS_IN_WEEK);
			break;
		case SWT.ARROW_DOWN:
			c.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK);
			break;
		case SWT.SPACE:
		case SWT.CR:
			select(focusDate);
			return;
		default:
			return;
		}
		setFocusOnDate(c.getTime());
	}

	private void select(Date date) {
		selectedDate = date;
		focusDate = date;
		showMonthOf(date);
		Event event = new Event();
		event.widget = this;
		notifyListeners(SWT.Selection, event);
	}

	private void moveMonth(int delta) {
		month.add(Calendar.MONTH, delta);
		refresh();
	}

	private void showMonthOf(Date date) {
		month = Calendar.getInstance();
		month.setTime(date == null ? new Date() : date);
		month.set(Calendar.DAY_OF_MONTH, 1);
		refresh();
	}

	private void refresh() {
		if (month == null) {
			return;
		}
		title.setText(df1.format(month.getTime()));
		Calendar cell = (Calendar) month.clone();
		int offset = (cell.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
		cell.add(Calendar.DAY_OF_MONTH, -offset);
		Color selectedBg = theme.getSelectedBackground() != null ? theme.getSelectedBackground()
				: getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color focusFg = theme.getFocusColor() != null ? theme.getFocusColor()
				: getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		for (int i = 0; i < days.length; i++) {
			cellDates[i] = cell.getTime();
			days[i].setText(Integer.toString(cell.get(Calendar.DAY_OF_MONTH)));
			boolean inMonth = cell.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			days[i].setBackground(sameDay(cell, selectedDate) ? selectedBg : null);
			days[i].setForeground(sameDay(cell, focusDate) ? focusFg
					: getDisplay().getSystemColor(inMonth ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_DARK_GRAY));
			cell.add(Calendar.DAY_OF_MONTH, 1);
		}
		layout(true);
	}

	private static boolean sameDay(Calendar day, Date date) {
		if (date == null) {
			return false;
		}
		Calendar other = Calendar.getInstance();
		other.setTime(date);
		return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}
}
