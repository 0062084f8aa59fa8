/*
 * Reads the Bundle-Version header of the app bundle, keeps only major, minor and micro, and
 * replaces the major with 3 when the dynamo UI bundle is installed. getMarketingVersion logs that
 * result and returns it as text; a missing bundle or header yields 0.0.0.
 */
package com.zendanix.edge.platform.core.domain.utils;

import com.zendanix.edge.platform.core.domain.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Optional;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class MarketingVersionProvider {

    private static ILoggerService logger = getLoggerService();

    public String getMarketingVersion() {
        boolean isDynamo = isDynamo();
        Version version = getPlatformVersion();
        if(isDynamo){
            // For example, an app version of 7.4.2 becomes 3.4.2.
            version = new Version(3, version.getMinor(), version.getMicro());
        }
        logger.info("Returning MarketingVersion: " + version.toString() + ", dynamo presence: " + isDynamo);
        return version.toString();
    }

    boolean isDynamo() {
        if (Platform.getBundle("com.zendanix.edge.dynamo.ui") != null) {
            return true;
        }
        return false;
    }

    public Version getPlatformVersion() {
        Version version = getAppBundleVersion();
        // Rebuilding drops any qualifier, so 1.2.3.abc becomes 1.2.3.
        return new Version(version.getMajor(), version.getMinor(), version.getMicro());
    }

    Version getAppBundleVersion() {

        String versionString = Optional.ofNullable(Platform.getBundle("com.zendanix.edge.app"))
                .map(Bundle::getHeaders)
                .map(headers -> headers.get("Bundle-Version"))
                .map(Object::toString)
                .orElse(Version.emptyVersion.toString());

        // Throws IllegalArgumentException if the header is not a valid OSGi version.
        return Version.parseVersion(versionString);
    }


    private static ILoggerService getLoggerService() {
        return Activator.getDefault().getLoggerService();
    }
}
