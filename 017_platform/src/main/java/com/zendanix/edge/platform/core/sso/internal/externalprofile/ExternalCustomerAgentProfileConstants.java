package com.zendanix.edge.platform.core.sso.internal.externalprofile;

/**
 * 
 * The constants for External Customer Agent Profile constants.
 *
 */
public class ExternalCustomerAgentProfileConstants {
    public static final String CUSTOMER_BUSINESS_UNIT = "custBU";

    public static final String CUSTOMER_EMPLOYEE_ID = "custEmplID";

    /**
     * Private, so the class is never instantiated and only holds constants.
     */
    private ExternalCustomerAgentProfileConstants() {

    }

}
