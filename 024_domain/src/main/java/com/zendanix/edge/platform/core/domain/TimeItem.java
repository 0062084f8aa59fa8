package com.zendanix.edge.platform.core.domain;

import com.zendanix.edge.platform.core.domain.internal.Messages;

/**
 * Hh:MM first 2 digits hour.
 * 
 */
public enum TimeItem {
    /**
     * ANYTIME special label.
     */
    ANY(null, Messages.getString("widgets_timedropdown_anytime", Messages.class)),
    /**
     * Hour 0 label.
     */
    H00(0, Messages.getString("H00", Messages.class)),
    /**
     * Hour 01 label.
     */
    H01(1, Messages.getString("H01", Messages.class)),
    /**
     * Hour 02 label.
     */
    H02(2, Messages.getString("H02", Messages.class)),
    /**
     * Hour 03 label.
     */
    H03(3, Messages.getString("H03", Messages.class)),
    /**
     * Hour 04 label.
     */
    H04(4, Messages.getString("H04", Messages.class)),
    /**
     * Hour 05 label.
     */
    H05(5, Messages.getString("H05", Messages.class)),
    /**
     * Hour 06 label.
     */
    H06(6, Messages.getString("H06", Messages.class)),
    /**
     * Hour 07 label.
     */
    H07(7, Messages.getString("H07", Messages.class)),
    /**
     * Hour 08 label.
     */
    H08(8, Messages.getString("H08", Messages.class)),
    /**
     * Hour 09 label.
     */
    H09(9, Messages.getString("H09", Messages.class)),
    /**
     * Hour 10 label.
     */
    H10(10, Messages.getString("H10", Messages.class)),
    /**
     * Hour 11 label.
     */
    H11(11, Messages.getString("H11", Messages.class)),
    /**
     * Hour 12 label.
     */
    H12(12, Messages.getString("H12", Messages.class)),
    /**
     * Hour 13 label.
     */
    H13(13, Messages.getString("H13", Messages.class)),
    /**
     * Hour 14 label.
     */
    H14(14, Messages.getString("H14", Messages.class)),
    /**
     * Hour 15 label.
     */
    H15(15, Messages.getString("H15", Messages.class)),
    /**
     * Hour 16 label.
     */
    H16(16, Messages.getString("H16", Messages.class)),
    /**
     * Hour 17 label.
     */
    H17(17, Messages.getString("H17", Messages.class)),
    /**
     * Hour 18 label.
     */
    H18(18, Messages.getString("H18", Messages.class)),
    /**
     * Hour 19 label.
     */
    H19(19, Messages.getString("H19", Messages.class)),
    /**
     * Hour 20 label.
     */
    H20(20, Messages.getString("H20", Messages.class)),
    /**
     * Hour 21 label.
     */
    H21(21, Messages.getString("H21", Messages.class)),
    /**
     * Hour 22 label.
     */
    H22(22, Messages.getString("H22", Messages.class)),
    /**
     * Hour 23 label.
     */
    H23(23, Messages.getString("H23", Messages.class));
    
    /**
     * Every label is looked up once, when the enum class is initialized.
     */
    private String label;
    /**
     * Null only for ANY. Every other constant holds 0 to 23.
     */
    private Integer hour;
    
    /**
     * ANY is declared first, so each hour constant's ordinal is its hour plus one. For example,
     * H00 is ordinal 1.
     */
    private TimeItem(Integer hour, String label) {
        this.hour = hour;
        this.label = label;
    }
    
    /**
     * Returns the display label, not the constant name. valueOf(toString()) therefore does not
     * round-trip, so persist name() instead.
     */
    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Returns the numeric value for the hour.
     * @return Integer with the hour or null if this is ANY.
     */
    public Integer getHour() {
        // Callers must check for null before unboxing, because ANY has no hour.
        return hour;
    }
}
