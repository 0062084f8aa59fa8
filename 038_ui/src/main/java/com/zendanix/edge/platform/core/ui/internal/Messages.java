/*
 * Holds the plug-in's localized UI strings as public static fields. The static initializer passes
 * the base name "messages" and this class to EdgeNLS.initializeMessages. Java runs it once, when
 * the class is first initialized, so it finishes before other classes can read any field.
 */
package com.zendanix.edge.platform.core.ui.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Messages substitution service for the plug-in.
 * 
 */
public class Messages extends EdgeNLS {

    /**
     * Name of the corresponding messages file.
     */
    private static final String MESSAGES_FILE_NAME = "messages";

    /**
     * The fields are left non-final so that they can be assigned during class initialization; any
     * field not assigned there stays null.
     */
    public static String ok_button;

    public static String cancel_button;

    public static String back_button;

    public static String next_button;

    public static String finish_button;

    public static String calendar_popup_wrong_date;

    public static String sidebar_helper_apps;

    public static String sidebar_red_apps;

    public static String launcher_menu_favorites;

    public static String launcher_menu_history;

    public static String favorites_preference_group_title;

    public static String favorites_preference_message;

    public static String favorites_remove_tooltip;

    public static String favorites_clear_dialog_message;

    public static String favorites_clear_dialog_title;

    public static String favorites_max_items_exceeded;

    static {
        // This runs before the first outside read of any field above.
        EdgeNLS.initializeMessages(Messages.MESSAGES_FILE_NAME, Messages.class);
    }

    /**
     * Utility constructor.
     */
    private Messages() {
        // Not called
    }
}
