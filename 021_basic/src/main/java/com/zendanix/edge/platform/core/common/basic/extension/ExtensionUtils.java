package com.zendanix.edge.platform.core.common.basic.extension;

import com.zendanix.edge.platform.core.common.basic.extension.proxy.IExtensionProxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Set of static utility methods which helps to work with extension points.
 *
 */
public class ExtensionUtils {

    private ExtensionUtils() {
    }

    /**
     * @param extensionPointName name of extension point
     * @return configuration elements of extension point
     */
    public static Collection<IConfigurationElement> retrieveExtension(String extensionPointName) {

        IExtensionRegistry reg = Platform.getExtensionRegistry();

        // Without a registry an empty list is returned, so callers iterate over nothing instead of
        // failing.
        if (reg == null) {
            return Collections.emptyList();
        }

        IConfigurationElement[] elements = reg.getConfigurationElementsFor(extensionPointName);
        // Arrays.asList gives a fixed-size view, so callers cannot add or remove elements.
        return Arrays.asList(elements);
    }

    /**
     * Returns contributors of given collection of extensions.
     *
     * @param elements collection of extensions.
     * @param separator between names
     * @return a String, the concatenation of the contributors names, separated by the given separator; empty if the
     *         collection has fewer than two elements.
     */
    public static String concatenateContributorNames(Collection<? extends IExtensionProxy> elements, String separator) {

        StringBuilder builder = new StringBuilder();
        String internalSep = "";

        // Zero or one element gives an empty string, not the single name. Contributors a, b and c
        // with ", " give "a, b, c".
        if (elements.size() > 1) {

            for (IExtensionProxy e : elements) {
                builder.append(internalSep).append(getContributorName(e));
                // The separator is set after the first name, so it goes between names and never
                // before the first.
                internalSep = separator;
            }
        }

        return builder.toString();
    }

    /**
     * Returns contributors of given collection of extensions.
     *
     * @param elements collection of extensions.
     * @return a String, the concatenation of the contributors names, separated by ", ".
     */
    public static String concatenateContributorNames(Collection<? extends IExtensionProxy> elements) {
        return concatenateContributorNames(elements, ", ");
    }

    /**
     * Utility method for getting resource located in particular bundle.
     *
     * @param bundleName
     * @param resourcePath
     * @return InputStream of requested resource, null if bundle or resource was not found
     * @throws IOException if opening the resource failed
     */
    public static InputStream getResource(String bundleName, String resourcePath) throws IOException {

        InputStream is = null;
        Bundle b = Platform.getBundle(bundleName);

        if (b != null) {

            URL resourceUrl = b.getResource(resourcePath);

            // A non-null stream belongs to the caller, who must close it. Null means the bundle or
            // the resource was not found.
            if (resourceUrl != null) {
                is = resourceUrl.openStream();
            }
        }

        return is;
    }

    /**
     * @param e extension
     * @return name of bundle in which is plugin.xml with specified e holded
     */
    public static String getContributorName(IConfigurationElement e) {

        return e.getContributor().getName();
    }

    /**
     * @param e extension
     * @return name of bundle in which is plugin.xml with specified e holded
     */
    public static String getContributorName(IExtensionProxy e) {

        return e.getContributorName();
    }
}
