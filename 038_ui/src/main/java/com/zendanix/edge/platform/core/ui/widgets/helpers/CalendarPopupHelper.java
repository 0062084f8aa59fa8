package com.zendanix.edge.platform.core.ui.widgets.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Decides whether a date falls within the selectable range, remembers the nearest bound when it
 * does not, and parses dates given without a year.
 */
public class CalendarPopupHelper {

    private Integer daysRange = new Integer(331);
    private Date closestDate;
    private Date maxDate;
    private Date minDate;

    /**
     * By default the range runs from today at midnight to daysRange days later. A set minDate or
     * maxDate replaces that bound. closestDate changes only on an out-of-range date, so it may be
     * stale after an in-range or null call.
     */
    public boolean isDateSelectable(Date selected) {

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar is lenient by default, so a day of year past the year's end rolls into the
        // following year.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + daysRange);

        Calendar min = Calendar.getInstance();
        min.set(Calendar.MILLISECOND, 0);
        min.set(Calendar.SECOND, 0);
        min.set(Calendar.MINUTE, 0);
        min.set(Calendar.HOUR_OF_DAY, 0);
        min.set(Calendar.DAY_OF_YEAR, min.get(Calendar.DAY_OF_YEAR));

        Date minDay = min.getTime();
        Date maxDay = cal.getTime();

        // A null date is never selectable and leaves closestDate untouched.
        if (selected == null) {
            return false;
        }

        boolean beforeMinDay;
        if (minDate != null) {
            beforeMinDay = selected.compareTo(minDate) < 0;
        } else {
            beforeMinDay = selected.compareTo(minDay) < 0;
        }

        boolean afterMaxDay;
        if (maxDate != null) {
            afterMaxDay = selected.compareTo(maxDate) > 0;
        } else {
            afterMaxDay = selected.compareTo(maxDay) > 0;
        }

        if (beforeMinDay) {
            this.closestDate = minDate != null ? minDate : minDay;
        }

        else if (afterMaxDay) {
            this.closestDate = maxDate != null ? maxDate : maxDay;
        }

        if (beforeMinDay || afterMaxDay) {
            return false;
        }

        return true;
    }

    /**
     * Parse date from monthDay at format.
     * Adds year to input monthDay, performs parse at current year and if result is not parsable or lies before today,
     * tries to recalculate it with next (+1) year.
     * 
     * @param monthDay
     *            String date without year
     * @param format
     *            String date format without year
     * @param date
     *            fallback date returned when the date cannot be parsed
     * @return {@link Date} parsed date
     * 
     */
    public Date parseDate(String monthDay, String format, Date date) {
        // The current year is prefixed, e.g. "0315" with format "MMdd" is parsed as yyyyMMdd. If
        // that fails or lies before today, the next year is tried. A failure there returns the
        // fallback date, or throws IllegalArgumentException when the fallback is null.
        Date selected;
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        String yyyyStr = year + monthDay;

        // Try to parse date using current year
        try {
            selected = parse(yyyyStr, format);
        } catch (ParseException e) {
            selected = null;
        }

        // try to add 1 year to selected date which is lower than today, cause it's impossible
        // for selection
        cal.set(Calendar.HOUR_OF_DAY, -1);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date today = cal.getTime();

        try {
            if (selected == null || selected.compareTo(today) < 0) {
                yyyyStr = (year + 1) + monthDay;
                selected = parse(yyyyStr, format);
            }
        } catch (ParseException e) {
            if (date != null) {
                return date;
            }
            throw new IllegalArgumentException("Cannot parse date " + monthDay, e);
        }

        return selected;
    }

    public Date getClosestDate() {
        return closestDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public Integer getDaysRange() {
        return daysRange;
    }

    public void setDaysRange(Integer daysRange) {
        this.daysRange = daysRange;
    }

    /**
     * Parse input &amp; format to date, lenient mode off
     * 
     * @param input
     *            date string
     * @param format
     *            string format
     * @return Date - parsed date
     * @throws
     *         ParseException - If date cannot be parsed
     */
    private Date parse(String input, String format) throws ParseException {
        // The default locale is tried first and English second, so English month names parse under
        // any locale. Strict parsing rejects impossible dates such as day 30 of February.
        DateFormat formatWithYear = new SimpleDateFormat("yyyy" + format);
        DateFormat engFormatWithYear = new SimpleDateFormat("yyyy" + format, Locale.ENGLISH);
        try {
            formatWithYear.setLenient(false);
            return formatWithYear.parse(input);
        } catch (ParseException e) {
            engFormatWithYear.setLenient(false);
            return engFormatWithYear.parse(input);
        }
    }
}
