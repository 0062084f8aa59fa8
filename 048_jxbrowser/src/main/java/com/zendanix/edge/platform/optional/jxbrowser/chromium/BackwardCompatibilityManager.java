/*
 * Deletes the browser's "Web Data" files when the bundle version is lower than the one recorded on
 * the last run. It then stores the current version in the plugin preference store for the next
 * comparison. The check can be turned off with the local config property compatibilityManager,
 * which defaults to "true". A single instance reads the stored version once, in its constructor,
 * and fixCompatibilityIssues does both the comparison and the update.
 */
package com.zendanix.edge.platform.optional.jxbrowser.chromium;

import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.jxbrowser.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Version;

public class BackwardCompatibilityManager {
    /**
     * It is resolved during class initialization, so the plugin Activator must already be started.
     * It is declared before INSTANCE so that logging in the constructor finds it set.
     */
    private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();
    private static final String LAST_USED_JXBROWSER_VERSION = "__last_used_jxbrowser_version";
    private static final BackwardCompatibilityManager INSTANCE = new BackwardCompatibilityManager();
    private static final String compatibilityManagerKey = "compatibilityManager";
    /**
     * Read once, when INSTANCE is built. Later setLastUsedVersion calls update the store but not
     * this field.
     */
    private static Version lastUsedVersion;
    private IPreferenceStore store = Activator.getDefault().getPreferenceStore();

    private BackwardCompatibilityManager() {
        // A stored value that cannot be parsed leaves lastUsedVersion at Version.emptyVersion
        // (0.0.0). That version is never greater than the current one, so nothing is deleted on
        // that run.
        lastUsedVersion = parseVersion(store.getString(LAST_USED_JXBROWSER_VERSION));
    }

    public static BackwardCompatibilityManager getDefault() {
        return INSTANCE;
    }

    boolean isFeatureEnabled() {
        // Only a case-insensitive "true" enables the check. Values such as "yes" or "1" disable
        // it.
        return Boolean.parseBoolean(getCMValue());
    }

    /**
     * @return the local compatibilityManager property, "true" if it is not defined
     */
    private String getCMValue(){
        String cmValue = "true";
        Activator activator = Activator.getDefault();
        try {
            cmValue = activator.getConfigService().getLocalProperty(compatibilityManagerKey, activator.getBundle().getSymbolicName());
        } catch (ConfigKeyNotFoundException e){
            LOGGER.fine("compatibilityManager property was not defined");
        }
        return cmValue;
    }

    protected Version parseVersion(String version) {
        Version parsedVersion = Version.emptyVersion;
        try {
            parsedVersion = Version.parseVersion(version);
        } catch (NumberFormatException e) {
            LOGGER.severe("Cannot parse provided version: " + version, e);
        }
        return parsedVersion;
    }

    protected List<File> getWebDataFiles() {
        List<File> files = new ArrayList<>();
        // Calling getJxBrowserContextDir may itself create the context directory and remove old
        // jxbrowser* siblings.
        String jxBrowserPath = Activator.getDefault().getJxBrowserContextDir().getPath() + File.separator;
        files.add(new File(jxBrowserPath + "Web Data"));
        // Two candidate locations are checked: the root of the context directory and its Default
        // subdirectory.
        files.add(new File(jxBrowserPath + "Default" + File.separator +"Web Data"));
        return files;
    }

    void fixCompatibilityIssues() {
        if (isFeatureEnabled()){
            Version currentVersion = getCurrentVersion();
            LOGGER.info("Last used JxBrowser version: " + lastUsedVersion + ", current JxBrowser version: " + currentVersion);
            // Files are deleted only on a downgrade. For example, last 7.2.0 and current 7.1.3
            // give compareTo > 0 and delete; equal versions or an upgrade keep them.
            if (lastUsedVersion.compareTo(currentVersion) > 0){
                deleteWebDataFiles();
            }
            // The current version is recorded on every enabled run, whether or not anything was
            // deleted.
            setLastUsedVersion();
        }
    }

    private void deleteWebDataFiles() {
        for (File webDataFile : getWebDataFiles()) {
            LOGGER.info("Web Data file path: " + webDataFile.getAbsolutePath());
            if (webDataFile.exists()) {
                LOGGER.info("Deleting Web Data file from JxBrowser " + lastUsedVersion);
                // A failed delete is logged as false and does not stop the remaining file.
                boolean result = webDataFile.delete();
                LOGGER.info("Web Data file deleted: " + result);
            }
        }
    }

    private Version getCurrentVersion() {
        org.osgi.framework.Version version = Activator.getDefault().getBundle().getVersion();
        // The qualifier is dropped, so a bundle version 7.1.3.qualifier is stored and compared as
        // 7.1.3.
        String jxBrowserVersion = version.getMajor() + "." + version.getMinor() + "." + version.getMicro();
        return new Version(jxBrowserVersion);
    }

    private void setLastUsedVersion() {
        Version currentVersion = getCurrentVersion();
        LOGGER.fine("Setting up last used JxBrowser version: " + currentVersion);
        store.setValue(LAST_USED_JXBROWSER_VERSION, currentVersion.toString());
    }
}
