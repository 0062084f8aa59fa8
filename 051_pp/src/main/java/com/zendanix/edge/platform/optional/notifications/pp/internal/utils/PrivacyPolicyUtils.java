package com.zendanix.edge.platform.optional.notifications.pp.internal.utils;

import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public final class PrivacyPolicyUtils {

    /**
     * Returned instead of a host so that callers never get null.
     */
    public static final String NOT_RECOGNIZED_DOMAIN = "not_recognized";

    public static final String DISABLED_FOR_PARAM = "__disabled_for";

    private PrivacyPolicyUtils() {

    }

    /**
     * Parses URI into instance of URL and extracts the host name.
     *
     * @param location - String representing URI
     * @return host name, or not_recognized when no valid URL can be parsed
     */
    public static String getDomain(String location) {
        String domain;
        try {
            URL url = new URL(location);
            // URLs without an authority, e.g. "file:/x", give an empty host rather than an
            // exception.
            domain = url.getHost();
        } catch (MalformedURLException e) {
            domain = NOT_RECOGNIZED_DOMAIN;
        }
        return domain;
    }

    /**
     * Simple helper that will construct proper regexp pattern string necessary for triggering of notification
     *
     * @param domain desired domain
     * @return properly formated pattern that accepts exact name of the host or its subdomain
     */
    public static String getWhiteListRexPattern(String domain) {
        // For "example.com" this accepts "example.com" and "a.example.com" but not
        // "badexample.com".
        return "(" + domain + ")" + "|(.*[\\.]" + domain + ")";
    }

    /**
     * Method checks if notification are disabled for passed domain.
     *
     * @param domain - domain to check
     * @return true if notification are disabled for given domain
     */
    public static boolean isDisabledNotification(String domain) {
        // Exact string match only, so subdomains are not covered. An empty preference yields a
        // list holding "".
        return getDisabledDomains().contains(domain);
    }

    /**
     * Returns list of domains for which notifications are disabled.
     *
     * @return list of {@link String}
     */
    public static List<String> getDisabledDomains() {
        // returns array delimited with semicolon (;)
        return Arrays.asList(Activator.getDefault().getPreferenceStore().getString(DISABLED_FOR_PARAM)
                .split(";"));
    }
}
