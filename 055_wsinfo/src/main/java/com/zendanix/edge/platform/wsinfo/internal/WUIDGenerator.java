/*
 * Builds a random workstation ID of eight dash-separated four-character groups, starting with a
 * "v" and a version code. generate is the only entry point and uses the injected or default
 * MarketingVersionProvider.
 */
package com.zendanix.edge.platform.wsinfo.internal;

import com.zendanix.edge.platform.core.domain.utils.MarketingVersionProvider;

import java.util.UUID;

import org.osgi.framework.Version;

public class WUIDGenerator {

    private MarketingVersionProvider versionProvider;

    public  WUIDGenerator() {
        versionProvider = new MarketingVersionProvider();
    }

    /**
     * Sets marketing version provider
     * @param versionProvider
     */
    public void setMarketingVersionProvider(MarketingVersionProvider versionProvider) {
        this.versionProvider = versionProvider;
    }

    /**
     * Generate a Workstation UUID string
     *
     * @return Workstation UUID
     */
    public String generate() {
        Version platformVersion = versionProvider.getPlatformVersion();
        // The major number is fixed at 3; only minor and micro come from the platform version, so
        // platform 7.2.1 yields 3.2.1.
        Version marketingVersion = new Version(3, platformVersion.getMinor(), platformVersion.getMicro());
        String formattedVersion = "v" + marketingVersion.toString().replaceAll("\\.", "");
        String uuid = UUID.randomUUID().toString();
        // The version prefix overwrites the UUID's leading characters: "v321" replaces four
        // characters. A prefix of up to eight characters keeps the total at 32 non-dash
        // characters.
        String remainder = uuid.substring(formattedVersion.length());
        return formatWorkstationId(formattedVersion + remainder);
    }

    /**
     * Format the Workstation UUID into dash-separated groups of four characters
     *
     * @param workStationId
     * @return Properly formatted workstation id
     */
    private String formatWorkstationId(String workStationId) {
        workStationId = workStationId.replaceAll("-", "");
        final StringBuilder sb = new StringBuilder(workStationId);
        // j starts at 4 and grows by 5 because each inserted dash shifts later positions by one;
        // 32 characters get 7 dashes.
        int j = 4;
        for (int i = 0; i < workStationId.length() / 4 - 1; i++) {
            sb.insert(j, "-");
            j += 5;
        }
        return sb.toString();
    }
}
