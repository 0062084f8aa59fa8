/*
 * Declares the localized UI strings for the application as public static String fields. A static
 * initializer passes the bundle base name and this class to EdgeNLS.initializeMessages when the
 * class loads. Other classes then read the fields directly, for example the About menu label and
 * the privacy policy link.
 */
package com.zendanix.edge.app.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Contains static NLS fields for message internationalization
 */
public final class Messages extends EdgeNLS {

    /**
     * Base name of the message resource bundle handed to EdgeNLS.initializeMessages in the static
     * initializer below.
     */
    private static final String MESSAGES_FILE_NAME = "messages"; //$NON-NLS-1$

    static {
        // initialize the NLS resources
        EdgeNLS.initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }

    /**
     * The fields are not final, so they can be assigned after the class has loaded; code that
     * reads them before initialization sees null.
     */
    public static String app_name;
    public static String workspacelocked_warning_title;
    public static String workspacelocked_warning_message;
    public static String workspacelocked_no_file_warning_message;
    public static String closedialog_title;
    public static String closedialog_message_1;
    public static String closedialog_message_2;
    public static String closedialog_yesbutton;
    public static String closedialog_nobutton;

    public static String toolbar_preference;
    public static String toolbar_preference_group;

    public static String general_preference_language;
    public static String general_language_de;
    public static String general_language_es;
    public static String general_language_fr;
    public static String general_language_en;
    public static String general_language_it;
    public static String general_language_ja;
    public static String general_language_pt;
    public static String general_language_ru;
    public static String general_language_zh_TW;
    public static String general_language_zh;
    public static String general_language_ko;
    public static String general_language_tr;

    public static String about_title;
    public static String about_text;
    public static String about_plugin;
    public static String about_config;
    public static String about_ok;
    public static String about_used_under_license;

    public static String privacy_policy_title;
    public static String privacy_policy_button;
    /**
     * PrivacyPolicyHandler passes this value as the address to open in the external browser.
     */
    public static String privacy_policy_link;

    public static String security_title;
    public static String security_message;

    public static String favorites_add_remove;

    /**
     * The class is final and its constructor is private, so it is never instantiated and the
     * strings are reached only through the static fields.
     */
    private Messages() {
    }
}
