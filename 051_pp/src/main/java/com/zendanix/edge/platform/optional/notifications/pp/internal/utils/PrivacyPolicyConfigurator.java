package com.zendanix.edge.platform.optional.notifications.pp.internal.utils;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;

import java.util.HashSet;
import java.util.Set;

/**
 * Values are read from the plugin's local config on every call, with no caching; the config
 * service is resolved once when the class loads, so the Activator must be started by then.
 */
public final class PrivacyPolicyConfigurator {

    // central location for privacy policy related configuration params

    public static final String NOTIFICATIONS_ENABLED_PARAM = "notifications.enabled";

    private static final String NOTIFICATION_DISPLAY_TIME_PARAM = "notifications.display.time";


    private static final String WHITELISTED_DOMAINS_CONFIG_PARAM = "whitelisted_domains";


    private static final String NEGLIGIBLE_DOMAINS_CONFIG_PARAM = "negligible_domains";


    /**
     * Config service reference
     */
    private static IConfigService config = getConfigService();

    private PrivacyPolicyConfigurator() {

    }

    /**
     * Returns notification display time. If display time key was not present
     * default value will be returned - 15 sec
     *
     * @return value from config
     */
    public static int getNotificationDisplayTime() {
        try {
            return config.getLocalPropertyAsLong(NOTIFICATION_DISPLAY_TIME_PARAM, "com.zendanix.edge.platform.optional.notifications.pp").intValue();
        } catch (ConfigKeyNotFoundException e) {
            // Missing key falls back to 15000, so the unit is milliseconds. A configured value is
            // a long narrowed with intValue.
            return 1000 * 15;
        }
    }

    /**
     * Gets list of domains that don't need notification.
     *
     * @return an array of strings containing whitelisted domains
     */
    public static String[] getWhitelistedDomains() {
        // A missing key gives "", which splits into one empty entry, not an empty array.
        return getLocalProperty(WHITELISTED_DOMAINS_CONFIG_PARAM).split(";");
    }

    /**
     * Gets domains that are negligible, read from the config keys listed under the negligible domains param.
     *
     * @return a set of strings containing names of negligible domains
     */
    public static Set<String> getNegligibleDomains() {
        String[] negligibleDomainKeys = getNegligibleDomainKeys();
        Set<String> domains = new HashSet<>();
        for (String key : negligibleDomainKeys) {
            // A key without a value adds "", and repeated values collapse into one entry.
            domains.add(getLocalProperty(key));
        }
        return domains;
    }

    /**
     * Method decides if notification should be triggered.
     *
     * @param uriToCheck         - URI to check
     * @param whitelistedDomains - list of white listed domains
     * @return true if notification should be triggered, otherwise false
     */
    public static boolean isNotificationApplicable(String uriToCheck, String[] whitelistedDomains) {
        boolean apply = true;
        // A malformed URI yields "not_recognized", which is then matched against the whitelist
        // like any host.
        String host = PrivacyPolicyUtils.getDomain(uriToCheck);
        for (String domain : whitelistedDomains) {
            String pattern = PrivacyPolicyUtils.getWhiteListRexPattern(domain);
            // matches needs the whole host to fit the pattern, so only the exact domain or its
            // subdomains count.
            if (host.matches(pattern)) {
                apply = false;
                break;
            }
        }
        return apply;
    }

    /**
     * Returns information if notifications are enabled.
     *
     * @return flag indicating notifications state
     */
    public static boolean areNotificationsEnabled() {
        // Only "true", in any case, enables notifications; a missing key reads as "" and so as
        // false.
        return Boolean.valueOf(getLocalProperty(NOTIFICATIONS_ENABLED_PARAM));
    }

    /**
     * Each entry is itself a config key whose value is a domain name.
     */
    private static String[] getNegligibleDomainKeys() {
        // returns array delimited with ;
        return getLocalProperty(NEGLIGIBLE_DOMAINS_CONFIG_PARAM).split(";");
    }

    /**
     * Utility method used for retrieving config properties. If property does not exist empty string will be
     * returned.
     *
     * @param key - config key
     * @return value or empty string
     */
    private static String getLocalProperty(String key) {
        try {
            return config.getLocalProperty(key, "com.zendanix.edge.platform.optional.notifications.pp");
        } catch (ConfigKeyNotFoundException e) {
            return "";
        }
    }

    /**
     * Gets config service from the declarative services.
     *
     * @return IConfigService interface implementation for manipulating the config properties.
     */
    private static IConfigService getConfigService() {
        return (IConfigService) Activator.getDefault().getServiceReference(IConfigService.class);
    }

}
