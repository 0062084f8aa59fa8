/*
 * Sets up the plug-in when its bundle starts. It works out the Chromium binaries directory, either
 * forced by a system property or taken from the OS/arch-specific fragment. It records that
 * directory and republishes it as a system property. It keeps the started instance as a static
 * singleton, which logger lookup, license reading and bundle helpers reach through getDefault().
 */
package com.zendanix.edge.platform.optional.jxbrowser.libs;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {
    /**
     * This equals the package name, com.zendanix.edge.platform.optional.jxbrowser.libs.
     */
    public static final String ID = Activator.class.getPackage().getName();

    /**
     * This is the folder inside the platform fragment that holds the Chromium binaries.
     */
    public static String CHROMIUM_DIRECTORY = "chromium";
    /**
     * start() writes the chosen Chromium directory into this system property.
     */
    public static String CHROMIUM_PATH_PROPERTY = "jxbrowser.chromium.dir";
    /**
     * When this property is set and not blank, its value is used as the Chromium directory as is,
     * and the fragment lookup is skipped.
     */
    public static String FORCE_CHROMIUM_PATH_PROPERTY = "force.jxbrowser.chromium.dir";
    public static final String DEFAULT_PROFILE_DATA_PATH = "../../../Common/configuration/chromium";
    
    /**
     * Filled with Platform.getOS() and Platform.getOSArch(), for example "win32" and "x86_64" give
     * "...libs.win32.x86_64".
     */
    private static final String FRAGMENT_NAME_PREFIX_PATTERN = "com.zendanix.edge.platform.optional.jxbrowser.libs.%s.%s";
    
    public static String JXBROWSER_CONTEXT_DIRECTORY = "jxbrowser_7_36_3";
    public static int JXBROWSER_CONTEXT_DIRECTORY_INITIAL_VERSION = 7;
    
    /**
     * This is assigned in start(). getDefault() and getLogger() read it, so they return null or
     * fail before the bundle starts.
     */
    private static Activator instance;
    private static String chromiumPath;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        instance = this;

        try {
            String path = System.getProperty(Activator.FORCE_CHROMIUM_PATH_PROPERTY);
            if (path == null || path.trim().isEmpty()) {
                String fragmentName = String.format(FRAGMENT_NAME_PREFIX_PATTERN, Platform.getOS(), Platform.getOSArch());
                path = BundleUtils.getBundleLocation(fragmentName, Activator.CHROMIUM_DIRECTORY);
                // On Windows the file URL path looks like "/C:/x/chromium/", and the leading slash
                // is removed to give "C:/x/chromium/". Paths that begin with "//" are left
                // unchanged.
                if (Platform.getOS().equals(Platform.OS_WIN32) && !path.startsWith("//")) {
                    path = path.substring(1);
                }

            }

            ILoggerService logger = getLogger();
            if (logger != null) {
                logger.info("Setting up chromium directory: " + path.toString());
            }
            chromiumPath = path;
            System.setProperty(CHROMIUM_PATH_PROPERTY, path);
        } catch (Exception e) {
            ILoggerService logger = getLogger();
            if (logger != null) {
                logger.severe("Failed setting up chromium directory", e);
            }
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

    public static Activator getDefault() {
        return instance;
    }

    /**
     * Returns null when the bundle has no context or when no service is registered under the class
     * name. Callers must handle null.
     */
    private <E> E getServiceReference(Class<E> service) {
        BundleContext context = getBundleContext();
        if (context == null) {
            return null;
        }
        ServiceReference<?> reference = context.getServiceReference(service.getName());
        if (reference == null) {
            return null;
        }
        context.ungetService(reference);
        return (E) context.getService(reference);
    }

    private BundleContext getBundleContext() {
        if (getBundle() == null) {
            return null;
        }
        return getBundle().getBundleContext();
    }

    /**
     * This goes through the static instance, not this, so it depends on start() having run.
     */
    public ILoggerService getLogger() {
        return instance.getServiceReference(ILoggerService.class);
    }

    public String getBundleLocation(String bundleName) {
        return BundleUtils.getBundleLocation(bundleName);
    }

    public static String getChromiumPath() {
        return chromiumPath;
    }
    
    /**
     * Uses a directory named after the bundle's major version when it is above the initial version.
     * 
     * @return {@link String} the dir for JxBrowser or equivalent
     */
    public static String getJxBrowserContextDirectory() {
        String jxBrowserContextDirectory = JXBROWSER_CONTEXT_DIRECTORY;
        // Example: bundle version 8.1.0 gives "jxbrowser_8". Version 7.x or lower keeps
        // JXBROWSER_CONTEXT_DIRECTORY.
        int majorVersion = Activator.getDefault().getBundle().getVersion().getMajor();
        if (majorVersion > JXBROWSER_CONTEXT_DIRECTORY_INITIAL_VERSION) {
            jxBrowserContextDirectory = "jxbrowser_" + majorVersion;
        }
        return jxBrowserContextDirectory;
    }
}
