/*
 * Holds the plug-in's localized strings. The static block passes the bundle name messages and this
 * class to initializeMessages when the class is first loaded, for the public static fields below.
 */
package com.zendanix.edge.platform.optional.webkit.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Plug-in specific messages for The Edge Platform.
 */
public final class Messages extends EdgeNLS {
    private static final String MESSAGES_FILE_NAME = "messages";

    static {
        initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }

    public static String error_page_lang,
        error_page_title,
        error_page_header,
        error_page_desc_suggestion1,
        error_page_desc_suggestion2,
        web_ctx_mn_copy,
        web_ctx_mn_paste,
        web_ctx_mn_print,
        web_ctx_mn_saveas,
        leave_site_question,
        leave_site_message,
        leave_site_leave_button,
        click_to_load_content;

    /**
     * The class is never instantiated and only serves its static fields.
     */
    private Messages() {
        // Prevent instantiation
        super();
    }
}
