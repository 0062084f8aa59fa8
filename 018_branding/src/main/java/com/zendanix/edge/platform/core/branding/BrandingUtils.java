package com.zendanix.edge.platform.core.branding;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The static logger is fetched from Activator.getDefault() when this class first loads, so the
 * bundle must be started before any method here is used.
 */
public class BrandingUtils {

    /**
     * Instance of logger service.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Utility class should not be instantiated.
     */
    private BrandingUtils() {
    }

    /**
     * @param pluginId
     *            plug-in identifier
     * @param resourcePath
     *            resource path
     * @return instance of opened input stream to resource
     */
    public static InputStream getResourceAsStream(final String pluginId, final String resourcePath) {
        // Tries three sources in order: the bundle entry or absolute URL, then Activator's class
        // loader with a leading "/", then a file path relative to the working directory. A null
        // pluginId or a null URL from getURL also leads to the fallbacks, because any exception is
        // caught. If every source fails, the error is logged and null is returned.
        InputStream is = null;
        try {
            is = getURL(pluginId, resourcePath).openStream();
        } catch (Exception e) {
            is = Activator.class.getClassLoader().getResourceAsStream("/" + resourcePath);
            if (is == null) {
                try {
                    is = new FileInputStream(resourcePath);
                } catch (FileNotFoundException fileException) {
                    logger.severe("Problem with retrieving default path", fileException);
                }
            }
        }
        return is;
    }

    /**
     * @param pluginId
     *            plug-in identifier
     * @param resourcePath
     *            resource path
     * @return instance of opened input stream to resource
     * @throws FileNotFoundException
     *             if any file was not found.
     */
    public static InputStream getResourceAsStream(final String pluginId, final String resourcePath, boolean nothing)
            throws FileNotFoundException {
        // Same lookup order as the overload above, but a missing file is not caught and
        // FileNotFoundException reaches the caller. The boolean only selects this overload; its
        // value is never read.
        InputStream is = null;
        try {
            is = getURL(pluginId, resourcePath).openStream();
        } catch (Exception e) {
            is = Activator.class.getClassLoader().getResourceAsStream("/" + resourcePath);
            if (is == null) {
                is = new FileInputStream(resourcePath);
            }
        }
        return is;
    }

    /**
     * Get full URL for resource identified by path and plug-in identifier.
     * 
     * @param pluginId
     *            plug-in identifier
     * @param filePath
     *            location
     * @return full URL for resource
     */
    private static URL getURL(final String pluginId, final String filePath) {
        // Same rules as Activator.getURL: the bundle entry first, then filePath as an absolute
        // URL, otherwise null.
        URL fullPathString;
        if (pluginId == null || filePath == null) {
            throw new IllegalArgumentException();
        }
        Bundle bundle = Platform.getBundle(pluginId);
        fullPathString = FileLocator.find(bundle, new Path(filePath), null);
        if (fullPathString == null) {
            try {
                fullPathString = new URL(filePath);
            } catch (MalformedURLException e) {
                fullPathString = null;
            }
        }

        return fullPathString;
    }
}
