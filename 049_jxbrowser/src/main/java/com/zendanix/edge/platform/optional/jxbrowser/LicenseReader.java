/*
 * Reads the JxBrowser key from a file named "license" inside this plug-in's bundle. The bundle is
 * found through the Activator singleton, so this only works after that plug-in has started.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.optional.jxbrowser.libs.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class LicenseReader {

    /**
     * 
     * @return JxBrowser key.
     */
    public static String readLicense() {
        String result = null;
        // FileLocator.find returns null when the bundle has no such entry, which leads to the "Can
        // not find" exception below.
        URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path("license"), null);

        if (url != null) {

            try (InputStream is = url.openStream()) {
                // The lines are joined with "\n", so a trailing newline is dropped. Bytes are
                // decoded with the platform default charset.
                result = new BufferedReader(new InputStreamReader(is)).lines().collect(Collectors.joining("\n"));
            } catch (IOException e) {
                throw new IllegalStateException("Can not load license file.", e);
            }
        } else {
            throw new IllegalStateException("Can not find license file.");
        }
        return result;
    }
}
