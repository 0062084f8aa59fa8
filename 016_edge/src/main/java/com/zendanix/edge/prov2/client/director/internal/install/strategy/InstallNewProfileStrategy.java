/*
 * Installs a new provisioning profile and then copies its preferences into place. Before the
 * install it runs the base pre-install step and then removes a corrupted profile. After the
 * install it stores the blueprint root IU properties under the profile name. On Windows only, it
 * then copies a preferences directory into the "settings" folder of the user profile directory. If
 * the configured preferences directory is missing, it builds a fallback path from locator
 * properties read with a different file prefix; after a fallback copy it deletes matching desktop
 * shortcuts.
 */
package com.zendanix.edge.prov2.client.director.internal.install.strategy;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;
import com.zendanix.edge.prov2.client.properties.IProvisioningConfigurator;
import com.zendanix.edge.prov3.client.locator.Locator;
import com.zendanix.edge.prov3.client.locator.util.Env;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.util.Util;

public class InstallNewProfileStrategy extends AbstractInstallProfileStrategy {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
    /**
     * Read once in the constructor and appended directly, with no separator, to the fallback
     * folder name and both shortcut names.
     */
    private String envWithPrefix;
    
    public InstallNewProfileStrategy(IProvisioningConfigurator configurator, ProvisioningProfile provisioningProfile) {
       super(configurator, provisioningProfile);
       Locator locator = new Locator();
       envWithPrefix = locator.getEnvWithPrefix();
    }

    @Override
    protected String getProfileName() {
        return provisioningProfile.getProfileName();
    }
    
    @Override
    public void preInstallAction() throws ProvisionException {
        super.preInstallAction();
        // The base pre-install step runs first, and removal of the corrupted profile only runs if
        // that step does not throw.
        removeCorruptedProfile();
    }

    public void postInstallAction() throws ProvisionException {
        // The properties are stored on every platform, before any preference copying.
        configurator.storeProvisioningProperties(provisioningProfile.getBlueprintRootIuProperties(), getProfileName());
        if (Util.isWindows()) {
            String profileDestination = configurator.getUserProfileDirectory(getProfileName());
            // The destination must already exist. The "settings" subfolder need not exist, because
            // FileUtils.copyDirectory creates the target directory.
            if(isValidPath(profileDestination)) {
                profileDestination = profileDestination + "/settings";
                String preferences = configurator.getProfilePreferencesDirectory(getProfileName());
                if(isValidPath(preferences)) {
                    copyPreferences(preferences, profileDestination);
                } else {
                    // The fallback is used only when the configured directory is null or missing.
                    // If the fallback is missing too, nothing is copied and nothing is logged.
                    preferences = readFallbackProfilePreferencesDirectory(getProfileName());
                    if(isValidPath(preferences)) {
                        copyPreferences(preferences, profileDestination);
                        // copyPreferences catches its own IOException, so the shortcuts are
                        // deleted even when the fallback copy failed.
                        deleteFallbackShortcuts();
                    }
                }
            } else {
                logger.severe("Profile directory is null or doesn't exist: " + profileDestination);
            }
        } else {
            logger.warning("Functionality of copying preferences is supported only on windows environment.");
        }
    }

    protected void copyPreferences(String profilePreferencesDirectory, String profileDestination) {
        try {
            logger.info("Copying diectory " + profilePreferencesDirectory + " to directory " + profileDestination + " (excluding .log files)");
            // The filter is applied to directories as well as files, so a subdirectory whose name
            // ends in ".log" is skipped with all its contents. For example, "app.log" is excluded,
            // while "app.log.1" is copied.
            FileUtils.copyDirectory(new File(profilePreferencesDirectory), new File(profileDestination), new IOFileFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !name.endsWith(".log");
                }
                @Override
                public boolean accept(File file) {
                    return !file.getName().endsWith(".log");
                }
            });
        } catch (IOException e) {
            // The failure is logged and not rethrown, so postInstallAction continues normally.
            logger.severe("Unable to copy preferences from: " + profilePreferencesDirectory + " to: " + profileDestination, e);
        }
    }
    
    protected Properties loadFallbackLocatorProperties() {
        // The anonymous subclass changes only the locator file prefix, so the same loading logic
        // reads a different properties file. The result may be null, which the caller checks.
        Locator fallbackLocator = new Locator() {
            protected String getLocatorFilePrefix() {
                return ".abacusworkspace";
            }
        };
        return fallbackLocator.loadLocatorProperties();
    }

    protected String readFallbackProfilePreferencesDirectory(String profileName) {
        StringBuilder preferencesDirectory = new StringBuilder();
        // Defaults to the user profile variable. A non-blank override from the fallback locator
        // properties replaces it after trimming.
        String preferencesProperty = "%USERPROFILE%";
        Properties locatorProperties = loadFallbackLocatorProperties();
        if(locatorProperties != null) {
            String locatorPreferencesProperty = locatorProperties.getProperty("com.zendanix.edge.prov.client.customizer.userpreferences.location.override");
            if(locatorPreferencesProperty != null && !locatorPreferencesProperty.trim().isEmpty()) {
                preferencesProperty = locatorPreferencesProperty.trim();
            }
        }
        // For example, with a resolved base B, envWithPrefix "-T" and profile "main", the result
        // is B\Abacus WorkSpace-T\Settings\main on Windows.
        preferencesDirectory
        .append(Env.resolveVariables(preferencesProperty))
        .append(File.separator)
        .append("Abacus WorkSpace")
        .append(envWithPrefix)
        .append(File.separator)
        .append("Settings")
        .append(File.separator)
        .append(profileName);
        return preferencesDirectory.toString();
    }
    
    protected void deleteFallbackShortcuts() {
        Path desktopPath = calculateDesktopPath();
        // For envWithPrefix "-T" and profile "main", this resolves to "Abacus
        // WorkSpace-T_main.lnk" on the desktop.
        Path fallbackShortcut = desktopPath.resolve(String.format("%s%s_%s.lnk", "Abacus WorkSpace", envWithPrefix, getProfileName()));
        // A missing shortcut is only logged. A failed delete is logged as a warning and does not
        // stop the second shortcut from being checked.
        if(Files.exists(fallbackShortcut)) {
            logger.info("Removing fallback shortcut: " + fallbackShortcut);
            try {
               Files.delete(fallbackShortcut);
            } catch (IOException e) {
                logger.warning("Unable to delete fallback shortcut: "  + fallbackShortcut, e); 
            }
        } else {
            logger.info("Fallback shortcut doesn't exist:" + fallbackShortcut);
        }
        
        // Same handling for the shortcut named after the second application name, with the same
        // environment and profile suffix.
        Path reguralShortcut = desktopPath.resolve(String.format("%s%s_%s.lnk", "Sabre Red Workspace", envWithPrefix, getProfileName()));
        if(Files.exists(reguralShortcut)) {
            logger.info("Removing regural shortcut: " + reguralShortcut);
            try {
               Files.delete(reguralShortcut);
            } catch (IOException e) {
                logger.warning("Unable to delete regural shortcut: "  + reguralShortcut, e); 
            }
        } else {
            logger.info("Regural shortcut doesn't exist:" + reguralShortcut);
        }
    }

   protected Path calculateDesktopPath() {
       // Always uses the resolved user profile variable, even when the preferences location was
       // overridden.
       return Paths.get(Env.resolveVariables("%USERPROFILE%")).resolve("Desktop");
   }


    /**
     * Null-tolerant existence check; it does not distinguish files from directories.
     */
    private boolean isValidPath(String path) {
        if(path != null && Files.exists(Paths.get(path))) {
            return true;
        } 
        return false;
    }
    
}
