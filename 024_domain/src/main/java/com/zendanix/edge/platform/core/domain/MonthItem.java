/*
 * Lists the months with their number and a short name from Messages. Unlike the other domain enums
 * here it does not implement IDomainType, so it has no getId or getLabel and keeps the default
 * toString, which gives the constant name.
 */
package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Months of the year in calendar order; getMonth() is 1-based.
 */
public enum MonthItem {
    /**
     * Declaration order matches the numbers, so ordinal() plus one always equals getMonth();
     * java.util.Calendar by contrast counts January as 0.
     */
    JAN(1, Messages.widgets_monthdropdown_short_JAN),
    FEB(2, Messages.widgets_monthdropdown_short_FEB),
    MAR(3, Messages.widgets_monthdropdown_short_MAR),
    APR(4, Messages.widgets_monthdropdown_short_APR),
    MAY(5, Messages.widgets_monthdropdown_short_MAY),
    JUN(6, Messages.widgets_monthdropdown_short_JUN),
    JUL(7, Messages.widgets_monthdropdown_short_JUL),
    AUG(8, Messages.widgets_monthdropdown_short_AUG),
    SEP(9, Messages.widgets_monthdropdown_short_SEP),
    OCT(10, Messages.widgets_monthdropdown_short_OCT),
    NOV(11, Messages.widgets_monthdropdown_short_NOV),
    DEC(12, Messages.widgets_monthdropdown_short_DEC);

    private int month;

    private String shortName;

    private MonthItem(int month, String shortName) {
        this.month = month;
        this.shortName = shortName;
    }

    /**
     * @return the month number, 1 for January.
     */
    public int getMonth() {
        return month;
    }

    /**
     * @return the short display name.
     */
    public String getShortName() {
        return shortName;
    }
}
