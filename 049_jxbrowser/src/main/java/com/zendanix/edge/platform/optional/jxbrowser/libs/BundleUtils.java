/*
 * Resolves a bundle entry, by default the bundle root, to a file-system path through the Eclipse
 * FileLocator. It returns null and logs instead of throwing when the bundle is absent or the entry
 * cannot be converted.
 */
package com.zendanix.edge.platform.optional.jxbrowser.libs;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class BundleUtils {

    /**
     * The logger is captured once at class initialization from the Activator singleton, so this
     * class must not be loaded before that bundle starts. A missing logger service leaves it null,
     * and every log call checks for that.
     */
    private static final ILoggerService logger = Activator.getDefault().getLogger();

    public static String getBundleLocation(String bundleName) {
        return getBundleLocation(bundleName, "/");
    }

    public static String getBundleLocation(String bundleName, String dir) {
        String bundleLocation = null;
        Bundle bundle = Platform.getBundle(bundleName);
        if (bundle == null) {
            if (logger != null) logger.warning("Unable to find bundle: " + bundleName);
        } else {
            try {
                URL bundleUrl = bundle.getEntry(dir);
                // FileLocator.toFileURL turns a bundle URL into a file: URL, extracting the entry
                // to disk if necessary. getPath then returns only the path part.
                bundleLocation = FileLocator.toFileURL(bundleUrl).getPath();
            } catch (IOException e) {
                if (logger != null) logger.severe("Cannot find " + bundleName + "/" + dir + " location", e);
            }
        }
        return bundleLocation;
    }
}
