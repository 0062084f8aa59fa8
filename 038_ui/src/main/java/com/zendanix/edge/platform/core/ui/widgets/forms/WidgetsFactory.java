package com.zendanix.edge.platform.core.ui.widgets.forms;

import com.zendanix.edge.platform.core.domain.MonthItem;
import com.zendanix.edge.platform.core.domain.TimeItem;
import com.zendanix.edge.platform.core.errors.Activator;
import com.zendanix.edge.platform.core.ui.widgets.CDateChooser;
import com.zendanix.edge.platform.core.ui.widgets.buttons.FocusableCheckBox;
import com.zendanix.edge.platform.core.ui.widgets.buttons.TraverseTextField;
import com.zendanix.edge.platform.core.ui.widgets.popups.CalendarPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.nebula.widgets.datechooser.DateChooser;
import org.eclipse.nebula.widgets.datechooser.DateChooserTheme;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Static-only factory for form widgets whose fonts and colors come from the branding service.
 */
public class WidgetsFactory {

    private WidgetsFactory() {
    }

    /**
     * Resolved once, when the class loads, so Activator must already be started by the first use.
     * These fonts and colors are shared by every widget built here, so callers must not dispose
     * them.
     */
    private static final Color MANDATORY_BG = Activator.getDefault().getBrandingService().getColor("label_mandatory_bg");
    private static final Font INDICATOR_FONT = Activator.getDefault().getBrandingService().getFont("indicator_mandatory");
    private static final Color MANDATORY_FG = Activator.getDefault().getBrandingService().getColor("indicator_mandatory_fg");
    private static final Color MANDATORY_BG_IND = Activator.getDefault().getBrandingService().getColor("indicator_mandatory_bg");
    private static final Font MANDATORY_FONT = Activator.getDefault().getBrandingService().getFont("label_mandatory");
    private static final Color LABEL_MANDATORY_FG = Activator.getDefault().getBrandingService().getColor("label_mandatory_fg");
    private static final Font LABEL_FONT = Activator.getDefault().getBrandingService().getFont("label");
    private static final Color LABEL_FG = Activator.getDefault().getBrandingService().getColor("label_fg");
    private static final Color LABEL_BG = Activator.getDefault().getBrandingService().getColor("label_bg");
    private static final Font CHECKBOX_FONT = Activator.getDefault().getBrandingService().getFont("checkbox");
    private static final Color CHECKBOX_FG = Activator.getDefault().getBrandingService().getColor("checkbox_fg");
    private static final Color CHECKBOX_BG = Activator.getDefault().getBrandingService().getColor("checkbox_bg");

    /**
     * Creates a mandatory field label control - best describing it being two labels: a small accent ("*") one
     * and the actual label text one.
     * 
     * @param parent
     *            the parent container control
     * @param text
     *            the label text
     * @return
     *         The control object
     */
    public static Control createMandatoryFieldLabel(Composite parent, String text) {
        // The override passes a background change on to both child labels. A later setBackground
        // on the composite therefore also replaces the indicator's own background.
        Composite labels = new Composite(parent, SWT.NONE) {
            @Override
            public void setBackground(Color color) {
                super.setBackground(color);
                for (Control child : getChildren()) {
                    child.setBackground(color);
                }
            }
        };
        // Keeps the star and the text side by side on one row, with no left, top or bottom margin.
        RowLayout labelsLayout = new RowLayout(SWT.HORIZONTAL);
        labelsLayout.marginLeft = 0;
        labelsLayout.marginBottom = 0;
        labelsLayout.marginTop = 0;
        labelsLayout.marginBottom = 0;
        labels.setLayout(labelsLayout);
        // No children exist yet, so the override recolors nothing here. The labels get their own
        // colors below.
        labels.setBackground(MANDATORY_BG);

        // Created first so the star sits to the left of the text.
        Label indicatorLabel = new Label(labels, SWT.NONE);
        indicatorLabel.setText("*");
        indicatorLabel.setFont(INDICATOR_FONT);
        indicatorLabel.setForeground(MANDATORY_FG);
        indicatorLabel.setBackground(MANDATORY_BG_IND);

        Label textLabel = new Label(labels, SWT.NONE);
        textLabel.setText(text);
        textLabel.setFont(MANDATORY_FONT);
        textLabel.setForeground(LABEL_MANDATORY_FG);
        textLabel.setBackground(MANDATORY_BG);

        return labels;
    }

    /**
     * Creates a mandatory field label control - best describing it being two labels: a small accent ("*") one
     * and the actual label text one.
     * 
     * @param parent
     *            the parent container control
     * @param text
     *            the label text
     * @param width
     *            width of the label text widget
     * @return
     *         The control object
     */
    public static Control createMandatoryFieldLabel(Composite parent, String text, int width) {
        // Unlike the two-argument overload, this composite does not pass background changes on to
        // its labels.
        Composite labels = new Composite(parent, SWT.NONE);
        RowLayout labelsLayout = new RowLayout(SWT.HORIZONTAL);
        labelsLayout.marginLeft = 0;
        labelsLayout.marginBottom = 0;
        labelsLayout.marginTop = 0;
        labelsLayout.marginBottom = 0;
        labels.setLayout(labelsLayout);
        labels.setBackground(MANDATORY_BG);

        Label indicatorLabel = new Label(labels, SWT.NONE);
        indicatorLabel.setText("*");
        indicatorLabel.setFont(INDICATOR_FONT);
        indicatorLabel.setForeground(MANDATORY_FG);
        indicatorLabel.setBackground(MANDATORY_BG_IND);

        // SWT.WRAP with a fixed RowData width makes long text wrap onto more lines instead of
        // widening the row.
        Label textLabel = new Label(labels, SWT.WRAP);
        textLabel.setText(text);
        RowData rd = new RowData();
        rd.width = width;
        textLabel.setLayoutData(rd);
        textLabel.setFont(MANDATORY_FONT);
        textLabel.setForeground(LABEL_MANDATORY_FG);
        textLabel.setBackground(MANDATORY_BG);

        return labels;
    }

    /**
     * Creates a field label control
     * 
     * @param parent
     *            the parent container control
     * @param text
     *            the label text
     * @return
     *         The control object
     */
    public static Control createFieldLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setFont(LABEL_FONT);
        label.setForeground(LABEL_FG);
        label.setBackground(LABEL_BG);
        return label;
    }

    /**
     * Creates a checkbox widget
     * 
     * @param parent
     *            the parent container control
     * @param text
     *            the checkbox text
     * @return
     *         The control object
     */
    public static Button createCheckbox(Composite parent, String text) {
        Button checkbox = new Button(parent, SWT.CHECK);
        checkbox.setText(text);
        checkbox.setFont(CHECKBOX_FONT);
        checkbox.setForeground(CHECKBOX_FG);
        checkbox.setBackground(CHECKBOX_BG);
        return checkbox;
    }

    /**
     * Creates a calendar widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the calendar widget to construct
     * @return
     *         The control object
     */
    public static DateChooser createCalendar(Composite parent, int style) {
        CDateChooser calendar = new CDateChooser(parent, style);
        // Each call creates new theme colors, which are freed only when parent is disposed.
        calendar.setTheme(getCalendarTheme(parent));
        return calendar;
    }

    /**
     * Creates a popup calendar widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the calendar widget to construct
     * @return
     *         The control object
     */
    public static CalendarPopup createPopupCalendar(Composite parent, int style) {
        CalendarPopup popupCalendar = new CalendarPopup(parent, style);
        popupCalendar.setTheme(getCalendarTheme(parent));
        return popupCalendar;
    }

    /**
     * Creates a popup calendar widget with configuration of date format
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the calendar widget to construct
     * @param dateFormat
     *            the date format used by the popup calendar
     * @return
     *         The control object
     */
    public static CalendarPopup createPopupCalendar(Composite parent, int style, String dateFormat) {
        // This overload applies no theme.
        return new CalendarPopup(parent, style, dateFormat);
    }

    /**
     * Creates a time drop down widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the list widget to construct
     * @param showAnyTime
     *            optional indication if the any time option should be kept in the time list
     * @return
     *         The control object
     */
    public static ComboViewer createTimeDropDown(Composite parent, int style, boolean showAnyTime) {
        return createTimeDropDown(parent, style, showAnyTime, false);
    }

    /**
     * Creates a time drop down widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the list widget to construct
     * @param showAnyTime
     *            optional indication if the any time option should be kept in the time list
     * @param addEmpty
     *            optional indication if empty entry should be added to the time list
     * @return
     *         The control object
     */
    public static ComboViewer createTimeDropDown(Composite parent, int style, boolean showAnyTime, boolean addEmpty) {
        return createTimeDropDown(parent, style, showAnyTime, addEmpty, false);
    }

    /**
     * Creates a time drop down widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the list widget to construct
     * @param showAnyTime
     *            optional indication if the any time option should be kept in the time list
     * @param addEmpty
     *            optional indication if empty entry should be added to the time list
     * @param is24HoursClock
     *            optional indication if display prefer 24 hour system
     * @return
     *         The control object
     */
    public static ComboViewer createTimeDropDown(Composite parent, int style, boolean showAnyTime, boolean addEmpty, boolean is24HoursClock) {
        ComboViewer combo = new ComboViewer(parent, style);
        if (is24HoursClock) {
            // Only in 24-hour mode are hours shown as two digits: hour 7 gives "07" and hour 13
            // gives "13". The empty entry and items with a null hour fall back to the default
            // label.
            combo.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    if (element != null) {
                        Integer h = ((TimeItem) element).getHour();
                        if (h != null) {
                            if (h < 10) {
                                return "0" + h;
                            }
                            return "" + h;
                        }
                    }
                    return super.getText(element);
                }
            });
        }
        combo.setContentProvider(new ArrayContentProvider());
        combo.setInput(TimeItem.values());
        // Counts the entries actually in the combo, so the list opens without scrolling.
        int itemsCount = TimeItem.values().length;
        if (!showAnyTime) {
            // Removes ANY only from the viewer's items; the input array is left unchanged.
            combo.remove(TimeItem.ANY);
            itemsCount--;
        }
        if (addEmpty) {
            // The null element at index 0 is the empty entry.
            combo.insert(null, 0);
            itemsCount++;
        }
        // Selects the empty entry when one was added; otherwise the first remaining TimeItem.
        combo.getCombo().select(0);
        combo.getCombo().setVisibleItemCount(itemsCount);
        return combo;
    }

    /**
     * SWT colors are OS resources. They are disposed with parent, so the theme must not be used
     * after parent is gone.
     */
    private static DateChooserTheme getCalendarTheme(Composite parent) {
        DateChooserTheme theme = new DateChooserTheme();
        final Color selectedBg = new Color(parent.getDisplay(), 255, 217, 146);
        theme.setSelectedBackground(selectedBg);
        final Color focusBorder = new Color(parent.getDisplay(), 28, 95, 148);
        theme.setFocusColor(focusBorder);
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                selectedBg.dispose();
                focusBorder.dispose();
            }
        });
        return theme;
    }

    /**
     * Creates a month drop down widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the list widget to construct
     * @param selectedMonth
     *            selection of the month
     * @return
     *         The control object
     */
    public static ComboViewer createMonthDropDown(Composite parent, int style, MonthItem selectedMonth) {
        ComboViewer combo = new ComboViewer(parent, style);
        combo.setContentProvider(new ArrayContentProvider());
        combo.setInput(translateMonths());
        int itemsCount = MonthItem.values().length;
        // selectedMonth must be non-null and its month 1-based, matching MonthItem declaration
        // order. For example, month 3 selects index 2.
        combo.getCombo().select(selectedMonth.getMonth() - 1);
        combo.getCombo().setVisibleItemCount(itemsCount);
        return combo;
    }

    /**
     * Short names in MonthItem declaration order, so list index = month - 1.
     */
    private static List<String> translateMonths() {
        List<MonthItem> monthItem = Arrays.asList(MonthItem.values());
        List<String> months = new ArrayList<>();
        for (MonthItem current : monthItem) {
            months.add(current.getShortName());
        }
        return months;
    }

    /**
     * Creates a year drop down widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the list widget to construct
     * @param startYear
     *            start number of the year
     * @param limit
     *            number of years in the list
     * @return
     *         The control object
     */
    public static ComboViewer createYearDropDown(Composite parent, int style, Integer startYear, int limit) {
        // startYear must be non-null and limit non-negative; a negative limit throws
        // NegativeArraySizeException. Year Y with limit 3 gives Y, Y+1, Y+2.
        Integer[] years = new Integer[limit];
        for (int i = 0; i < limit; i++) {
            years[i] = new Integer(startYear + i);
        }
        ComboViewer combo = new ComboViewer(parent, style);
        combo.setContentProvider(new ArrayContentProvider());
        combo.setInput(years);
        // With limit 0 the combo is empty and nothing is selected.
        combo.getCombo().select(0);
        combo.getCombo().setVisibleItemCount(limit);
        return combo;
    }

    /**
     * Creates an empty checkbox widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the checkbox widget
     * @return
     *         The control object
     */
    public static FocusableCheckBox createEmptyCheckBox(Composite parent, int style) {
        return new FocusableCheckBox(parent, style);
    }

    /**
     * Creates an empty traverse textField widget
     * 
     * @param parent
     *            the parent container control
     * @param style
     *            the style of the textField widget
     * @return
     *         The control object
     */
    public static TraverseTextField createTextField(Composite parent, int style) {
        return new TraverseTextField(parent, style);
    }
}
