/*
 * Holds the security bundle's user-facing texts as public static String fields. The static block
 * hands the "messages" bundle name and this class to initializeMessages when the class is first
 * loaded.
 */
package com.zendanix.edge.prov2.client.security.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Managed message keys for security bundle messages
 * 
 */
public class Messages extends EdgeNLS {
    private static final String BUNDLE_NAME = "messages"; //$NON-NLS-1$

    public static String security_jobname_verification;
    public static String security_warning_title;
    public static String security_warning_text;
    public static String security_jobname_validation;
    public static String security_warning_link;
    public static String security_shutdown_text;

    /**
     * Private because the class is used only through its static fields.
     */
    private Messages() {
    }

    static {
        // initialize resource bundle
        initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
