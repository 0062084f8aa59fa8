/*
 * Holds the proxy dialog's user-facing strings as public static fields; the static block passes
 * the "messages" file name and this class to initializeMessages before any field is read, and the
 * private constructor stops instances being created.
 */
package com.zendanix.edge.platform.core.rest.ui.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public class Messages extends EdgeNLS {

    private static final String MESSAGES_FILE_NAME = "messages";

    public static String use_direct;

    public static String enable_proxy;

    public static String http_proxy;

    public static String port;

    public static String enable_proxy_authentication;

    public static String user;

    public static String password;

    public static String domain;

    public static String proxy_settings;

    public static String error_port;

    public static String this_proxy_requires;

    public static String fill_fields;

    public static String connect_proxy;

    public static String proxy_validation_port_exceeded;

    static {
        initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }

    private Messages() {
    }
}
