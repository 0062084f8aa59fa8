package com.zendanix.edge.cf.common.utilities;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;

/**
 * This factory returns <code>ErrorCodeFormatter</code> instance wired to the desired error code prefix:
 * <li>{@link #getHostInstance()} for prefix <code>HOST</code></li>
 * <li>{@link #getStatsInstance()} for prefix <code>STATS</code></li>
 * <li>{@link #getSWSInstance()} for prefix <code>SWS</code></li>
 * <li>{@link #getAuthenticationInstance()} for prefix <code>ATHN</code></li>
 * <li>{@link #getAuthorizationInstance()} for prefix <code>AUTH</code></li>
 * <li>{@link #getBusInstance()} for prefix <code>BUS</code></li>
 * <li>{@link #getCommonInstance()} for prefix <code>CMN</code></li>
 * <li>{@link #getShutdownInstance()} for prefix <code>SHDN</code></li>
 * <li>{@link #getSsoInstance()} for prefix <code>SSO</code></li>
 * <li>{@link #getEmailInstance()} for prefix <code>EMAIL</code></li>
 * <li>{@link #getGSMInstance()} for prefix <code>GSM</code></li>
 * <li>{@link #getBillingInstance()} for prefix <code>BILL</code></li>
 * <li>{@link #getRest2SgInstance()} for prefix <code>REST2SG</code></li>
 */
public final class ErrorCodeFormatterFactory {

    /**
     * Holds static methods only and is never instantiated.
     */
    private ErrorCodeFormatterFactory() {

    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>HOST</code>
     */
    public static final ErrorCodeFormatter getHostInstance() {
        // Each call builds a new formatter and nothing is cached, so callers may keep the instance
        // they get. Prefixes are already uppercase; format uppercases them anyway.
        return ErrorCodeFormatter.getInstance("HOST");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>STATS</code>
     */
    public static final ErrorCodeFormatter getStatsInstance() {
        return ErrorCodeFormatter.getInstance("STATS");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>SWS</code>
     */
    public static final ErrorCodeFormatter getSWSInstance() {
        return ErrorCodeFormatter.getInstance("SWS");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>ATHN</code>
     */
    public static final ErrorCodeFormatter getAuthenticationInstance() {
        // ATHN is the authentication prefix and AUTH, below, the authorization prefix. They are
        // separate code families.
        return ErrorCodeFormatter.getInstance("ATHN");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>AUTH</code>
     */
    public static final ErrorCodeFormatter getAuthorizationInstance() {
        return ErrorCodeFormatter.getInstance("AUTH");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>BUS</code>
     */
    public static final ErrorCodeFormatter getBusInstance() {
        return ErrorCodeFormatter.getInstance("BUS");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>CMN</code>
     */
    public static final ErrorCodeFormatter getCommonInstance() {
        return ErrorCodeFormatter.getInstance("CMN");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>SHDN</code>
     */
    public static final ErrorCodeFormatter getShutdownInstance() {
        return ErrorCodeFormatter.getInstance("SHDN");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>SSO</code>
     */
    public static final ErrorCodeFormatter getSsoInstance() {
        return ErrorCodeFormatter.getInstance("SSO");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>EMAIL</code>
     */
    public static final ErrorCodeFormatter getEmailInstance() {
        // A five-letter prefix gives codes such as "EMAIL001".
        return ErrorCodeFormatter.getInstance("EMAIL");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>GSM</code>
     */
    public static final ErrorCodeFormatter getGSMInstance() {
        return ErrorCodeFormatter.getInstance("GSM");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>BILL</code>
     */
    public static final ErrorCodeFormatter getBillingInstance() {
        return ErrorCodeFormatter.getInstance("BILL");
    }

    /**
     * @return <code>ErrorCodeFormatter</code> instance for prefix <code>REST2SG</code>
     */
    public static final ErrorCodeFormatter getRest2SgInstance() {
        // The digit in this prefix is not part of the number: 5 gives "REST2SG005".
        return ErrorCodeFormatter.getInstance("REST2SG");
    }

}
