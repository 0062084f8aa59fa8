/*
 * Builds a date text field whose popup shows a calendar chooser, with the allowed dates held by a
 * shared helper (minimum date, maximum date and days range). The constructor sizes the text field
 * and sets its length limit from the format length and the platform language. init runs earlier,
 * from the superclass constructor, and sets the button icon. openPopup lets the base class build
 * the content through createContent, then places the chooser on the parsed text date, or on the
 * closest allowed date. Picking an allowed date writes the formatted text and the Date into the
 * field and closes the popup; picking a disallowed one shows an error and moves the chooser to the
 * closest allowed date.
 */
package com.zendanix.edge.platform.core.ui.widgets.popups;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.errors.CalendarErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.Messages;
import com.zendanix.edge.platform.core.ui.widgets.CDateChooser;
import com.zendanix.edge.platform.core.ui.widgets.helpers.CalendarPopupHelper;
import com.zendanix.edge.platform.core.ui.widgets.helpers.LayoutHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.nebula.widgets.datechooser.DateChooserTheme;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Custom Calendar control with popup functionality.
 * 
 */
public class CalendarPopup extends AbstractPopup {
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    private static final String DEFAULT_DATE_FORMAT = "ddMMM";
    /**
     * Pixels allowed per format character: "ddMMM" gives 5 * 7 = 35 before scaling.
     */
    private static final int CHAR_WIDTH = 7;

    private CalendarPopupHelper helper = new CalendarPopupHelper();

    private CDateChooser dateChooser;
    private String formatStr = DEFAULT_DATE_FORMAT;
    private Image icon;
    private DateFormat format = new SimpleDateFormat(formatStr);
    private CalendarErrorComposite errorComposite;
    private String errorMessage;
    private DateChooserTheme theme;

    public CalendarPopup(Composite parent, int style) {
        this(parent, style, DEFAULT_DATE_FORMAT);
    }

    public CalendarPopup(Composite parent, int style, String dateFormat) {
        super(parent, style, PopupLocation.RIGHT);

        LayoutHelper layoutHelper = LayoutHelper.getInstance();

        // tweak the text field
        GridData textData = (GridData)text.getLayoutData();

        setFormat(dateFormat);

        // For a Chinese language the width becomes 35 + 25 = 60. For French it becomes 50, and the
        // limit grows from 5 to 7 characters.
        int textLimit = dateFormat.length();
        int width = textLimit * CHAR_WIDTH;
        if (Platform.getNL().contains("zh_")) {
            width += 25;
        } else if (Platform.getNL().contains("fr")) {
            width += 15;
            textLimit += 2;
        }
        textData.widthHint = layoutHelper.getScaledWidth(width, this);
        // This replaces the limit of 5 that init set during the superclass constructor.
        setTextLimit(textLimit);
        text.setLayoutData(textData);

        // The days range is read once here, so a later setDaysRange does not update this message;
        // setErrorMessage replaces it.
        errorMessage = Messages.bind(Messages.calendar_popup_wrong_date, helper.getDaysRange());
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
    }

    @Override
    protected void init() {
        IBrandingService brandingService = Activator.getDefault().getBrandingService();
        icon = brandingService.getImage("form_calendar");
        setImage(icon);
        // init runs inside the superclass constructor, before this class's field initializers, so
        // it must not use helper or format.
        text.setTextLimit(5);
    }

    @Override
    public void openPopup() {
        super.openPopup();

        // Today's date is the fallback when the text cannot be parsed. Empty text makes getValue
        // return null, and the null check below guards only the chooser calls.
        Date date = new Date();
        try {
            date = getValue();
        } catch (IllegalArgumentException e) {
            logger.finest("Can not read date from widget, default value is used");
        }

        // check if date can be selected
        if (!helper.isDateSelectable(date)) {
            date = helper.getClosestDate();
        }

        // set the value on the CDateChooser
        if (date != null) {
            // dateChooser exists only after super.openPopup has called createContent, so this code
            // must come after that call.
            dateChooser.setSelectedDate(date);
            dateChooser.setFocusOnDate(date);
        }
    }

    // implements the abstract method of the parent class
    @Override
    protected void createContent(Composite parent) {

        // set the layout on the parent so that the CDateChooser shows up
        GridLayout layout = new GridLayout(1, true);
        parent.setLayout(layout);

        errorComposite = new CalendarErrorComposite(parent);
        errorComposite.setLayout(layout);
        errorComposite.setBackground(parent.getBackground());
        GridData errorData = new GridData();
        // The error composite is excluded from the grid, so it takes no space until errors are
        // shown.
        errorData.exclude = true;
        errorComposite.setLayoutData(errorData);

        // theme
        DateChooserTheme theme = this.theme != null ? this.theme : DateChooserTheme.getDefaultTheme();
        theme.setFont(parent.getFont());

        // create the CDateChooser
        dateChooser = new CDateChooser(parent, SWT.NONE);
        if (Platform.getNL().contains("zh")) {
            dateChooser.setLocale(Locale.ENGLISH);
        }

        dateChooser.forceFocus();
        dateChooser.setFocus();
        // The base class's button handler calls forceFocus on this control right after openPopup
        // returns.
        setFocusedControl(dateChooser);
        // add a listener to the calendar
        dateChooser.addSelectionListener(new CalendarSelectionListener());
        dateChooser.addKeyListener(new CalendarKeyListener());

        errorComposite.setCalendarComposite(dateChooser);

        // apply the theme
        if (theme != null) {
            // Applies the stored theme, or the default theme, with its font set to the popup's
            // font.
            dateChooser.setTheme(theme);
        }

    }

    public void setFormat(String format) {
        formatStr = format;
        // A zh_TW language formats dates with English month names, to match the English locale
        // given to the chooser.
        if (Platform.getNL().contains("zh_TW")) {
            this.format = new SimpleDateFormat(format, Locale.ENGLISH);
        } else {
            this.format = new SimpleDateFormat(format);
        }
    }

    public Date getValue() {
        return getValue(formatStr);
    }

    public Date getValue(String formatStr) {
        String str = text.getText();
        // Empty text returns null and leaves the field unchanged.
        if (str == null || str.length() == 0) {
            return null;
        }

        // get the date based on the date format selected
        CalendarPopupHelper helper = new CalendarPopupHelper();
        // A fresh helper is used here, not the field, so parsing does not consult the configured
        // minimum, maximum or days range.
        Date date = helper.parseDate(str, formatStr, null);

        // Reading has a side effect: it rewrites the text in this widget's own format and stores
        // the Date as the text widget's data.
        setValue(date);
        return date;
    }

    public String getTextValue() {
        return text.getText();
    }

    public void setValue(Date date) {
        text.setText(format.format(date));
        text.setData(date);
    }

    public void setTheme(DateChooserTheme theme) {
        this.theme = theme;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        logger.finest("changed errorMessage to: " + this.errorMessage);
    }

    /**
     * Empty hook that subclasses can override. It runs after the field is updated and before the
     * popup closes.
     */
    protected void postSelection() {
    }

    class CalendarSelectionListener extends SelectionAdapter {

        public void widgetSelected(SelectionEvent e) {
            Date selected = dateChooser.getSelectedDate();
            boolean selectable = helper.isDateSelectable(selected);
            if (selectable) {
                String dateStr = format.format(selected);
                text.setText(dateStr);
                text.setData(selected);

                postSelection();

                closePopup();
            } else {
                errorComposite.setErrorText(errorMessage);
                errorComposite.showErrors();
                Date closestDate = helper.getClosestDate();
                dateChooser.setSelectedDate(closestDate);
                dateChooser.setFocusOnDate(closestDate);
                // Repacks the popup so the newly shown error fits.
                popup.pack();
            }
        }
    }

    class CalendarKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            // Enter is sent to the chooser again as a Space key-down, so Enter gets the chooser's
            // Space handling.
            if (e.keyCode == SWT.CR) {
                Event event = new Event();
                event.keyCode = SWT.SPACE;
                dateChooser.notifyListeners(SWT.KeyDown, event);
            }
        }
    }

    public Integer getDaysRange() {
        return helper.getDaysRange();
    }

    /**
     * The same helper controls which dates are allowed, both in openPopup and on selection.
     */
    public void setDaysRange(Integer daysRange) {
        helper.setDaysRange(daysRange);
    }

    public Date getMaxDate() {
        return helper.getMaxDate();
    }

    public void setMaxDate(Date maxDate) {
        helper.setMaxDate(maxDate);
    }

    public Date getMinDate() {
        return helper.getMinDate();
    }

    public void setMinDate(Date minDate) {
        helper.setMinDate(minDate);
    }

    @Override
    public void dispose() {
        super.dispose();

        icon.dispose();
    }
}
