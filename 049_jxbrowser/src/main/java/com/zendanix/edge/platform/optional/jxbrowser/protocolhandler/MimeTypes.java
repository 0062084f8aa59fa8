/*
 * Maps lower-cased file extensions to MIME types. The map is loaded lazily, on first use, from a
 * properties file in the libs bundle into one static Properties map shared by all callers.
 */
package com.zendanix.edge.platform.optional.jxbrowser.protocolhandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class MimeTypes {

    private static Properties mimeTypesMap = new Properties();
    private static String PLUGIN_ID = "com.zendanix.edge.platform.optional.jxbrowser.libs";

    private static final String MIME_TYPES_PROPERTIES_FILE = "mime.types.properties";

    private MimeTypes() {
    }

    /**
     * Returns null for an unknown extension. Callers such as BundleEntryProtocolHandler supply
     * their own fallback.
     */
    public static String get(String extension) {
        if (extension == null) {
            extension = ""; // anyway, it will make Properties return null
        }
        // The load is triggered whenever the map is still empty, so a properties file with no
        // entries is read again on every call.
        if (mimeTypesMap.isEmpty()) {
            load();
        }
        return mimeTypesMap.getProperty(extension.toLowerCase());
    }

    private static void load() {
        // The bundle is looked up by ID each load. A missing file throws IllegalStateException out
        // of get().
        URL url = FileLocator.find(Platform.getBundle(PLUGIN_ID), new Path(MIME_TYPES_PROPERTIES_FILE), null);
        if (url != null) {
            try (InputStream is = url.openStream()) {
                mimeTypesMap.load(is);
            } catch (IOException e) {
                throw new IllegalStateException("Can not load " + MIME_TYPES_PROPERTIES_FILE, e);
            }
        } else {
            throw new IllegalStateException("Can not find " + MIME_TYPES_PROPERTIES_FILE);
        }

    }
}
