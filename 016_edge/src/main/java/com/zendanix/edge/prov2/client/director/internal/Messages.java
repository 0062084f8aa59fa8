/*
 * Holds localized UI strings for the installer as public static fields. The static block passes
 * the "messages" file name and this class to initializeMessages once, when the class is first
 * used. Java runs it before any field is read, so fields hold loaded values on first access.
 * Fields are grouped by use: new-profile installation, missing-plugin installation, shared
 * headings and license text, download progress and button labels. The private constructor keeps
 * the class from being instantiated.
 */
package com.zendanix.edge.prov2.client.director.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

public final class Messages extends EdgeNLS {
    private static final String MESSAGES_FILE_NAME = "messages";

    public static String launcher_profile_installation_welcome_description;
    public static String launcher_profile_installation_install_description;
    public static String launcher_profile_installation_license_text;
    public static String launcher_profile_installation_error_text;
    public static String launcher_profile_installation_outdated_installer_error_text;
    public static String launcher_profile_installation_outdated_installer_error_link_text;

    public static String launcher_missing_plugins_installation_install_description;
    public static String launcher_missing_plugins_installation_error_text;

    public static String launcher_installation_header;
    public static String launcher_installation_license_accept;
    public static String launcher_installation_license_acknowledge;

    public static String launcher_installation_progress_downloading_metadata;
    public static String launcher_installation_progress_downloading_plugins;

    public static String launcher_installation_nextButton;
    public static String launcher_installation_cancelButton;

    static {
        initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }

    private Messages() {}
}
