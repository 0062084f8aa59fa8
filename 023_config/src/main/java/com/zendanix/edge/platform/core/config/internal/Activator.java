package com.zendanix.edge.platform.core.config.internal;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionAdvisor;
import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.IBaseConfigService;
import com.zendanix.edge.platform.core.config.internal.env.EnvObtainException;
import com.zendanix.edge.platform.core.config.internal.ext.holders.EnvProviderExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.holders.PropertiesExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.holders.PropertiesProviderExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.ArtificialEnvProxy;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.EnvProxy;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProviderProxy;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProxy;
import com.zendanix.edge.platform.core.config.internal.mapping.ProxyMappingService;
import com.zendanix.edge.platform.core.config.mapping.IProxyMappingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The activator class controls the plug-in lifecycle.
 */
public class Activator extends Plugin {

    /** The plug-in ID. */
    public static final String ID = "com.zendanix.edge.platform.core.config"; //$NON-NLS-1$

    private static final String CONFIG_SERVICE = IConfigService.class.getName();
    private static final String BASE_CONFIG_SERVICE = IBaseConfigService.class.getName();
    private static final String LOGGER_SERVICE = ILoggerService.class.getName();
    private static final String PROXY_MAPPING_SERVICE = IProxyMappingService.class.getName();

    /**
     * Set in start and never cleared, so static helpers such as getResourceAsStream log through
     * it. It is null before the first start.
     */
    private static ILoggerService logger;
    private static Activator activator;

    private IConfigService service;
    private ServiceRegistration serviceRegistration;
    private ServiceRegistration baseServiceRegistration;
    private ServiceRegistration proxyMappingServiceRegistration;
    private ServiceTracker loggerServiceTracker;
    private ServiceTracker proxyMappingServiceTracker;

    private ExtensionAdvisor<PropertiesProxy> propExtAdvisor = new ExtensionAdvisor<PropertiesProxy>(
            new PropertiesExtensionHolder());

    private ExtensionAdvisor<PropertiesProviderProxy> propProvExtAdvisor = new ExtensionAdvisor<PropertiesProviderProxy>(
            new PropertiesProviderExtensionHolder());

    /**
     * Cached for the life of the class. stop does not reset it.
     */
    private static EnvProxy environment;

    /** the environment argument key, e.g. <code>--edge.env=name_of_environment</code> */
    private static final String ENV_KEY = "edge.env";

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Must be set before makeConfigService runs. ConfigServiceFactory reads
        // Activator.getDefault() in its static logger initializer, and would fail if this were
        // still null.
        activator = this;

        loggerServiceTracker = new ServiceTracker(context, LOGGER_SERVICE, null);
        loggerServiceTracker.open();
        // The tracker is opened first so getService can find a logger already registered. It
        // returns null when no logger service is tracked yet.
        logger = getLoggerService();
        if (logger != null) {
            logger.info("Config plug-in (" + getBundleVersion(context) + ") starting");
        }

        service = ConfigServiceFactory.makeConfigService(Platform.getExtensionRegistry());

        // The same instance is registered under both interface names, so callers of IConfigService
        // and IBaseConfigService share one state.
        serviceRegistration = context.registerService(CONFIG_SERVICE, service, null);
        baseServiceRegistration = context.registerService(BASE_CONFIG_SERVICE, service, null);

        IProxyMappingService proxyMappingService = new ProxyMappingService();
        proxyMappingServiceRegistration = context.registerService(PROXY_MAPPING_SERVICE, proxyMappingService, null);
        // This tracks by name, so getProxyMappingService returns whichever mapping service is
        // currently registered, not necessarily the one created above.
        proxyMappingServiceTracker = new ServiceTracker(context, PROXY_MAPPING_SERVICE, null);
        proxyMappingServiceTracker.open();

        if (logger != null) {
            logger.info("Config plug-in (" + getBundleVersion(context) + ") started");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // From here on, getDefault returns null.
        activator = null;
        serviceRegistration.unregister();
        baseServiceRegistration.unregister();
        loggerServiceTracker.close();
        proxyMappingServiceTracker.close();
        proxyMappingServiceRegistration.unregister();
        super.stop(context);
        // This still logs after the tracker is closed, because the static logger keeps the
        // reference taken in start.
        if (logger != null) {
            logger.info("Config plug-in (" + getBundleVersion(context) + ") stopped");
        }
    }

    /**
     * Returns the plug-in singleton.
     *
     * @return the plug-in singleton.
     */
    public static Activator getDefault() {
        return activator;
    }

    /**
     * Returns the current logger service.
     * 
     * @return the logger service.
     */
    public ILoggerService getLoggerService() {
        return (ILoggerService) loggerServiceTracker.getService();
    }

    /**
     * Returns the {@link InputStream} for the resource by bundle ID and resource path.
     * 
     * @param bundleId the bundle ID
     * @param resourcePath the path to the resource
     * @return the {@link InputStream} for the resource by bundle ID and resource path; if such {@link InputStream} is not found,
     *         <code>null</code> is returned.
     */
    public static InputStream getResourceAsStream(String bundleId, String resourcePath) {
        // Lookup order is bundle entry or URL, then classpath with a leading slash, then a file
        // relative to the working directory. A null URL from getURL also lands in the catch,
        // through the exception from openStream. The result is null when all three fail.
        InputStream is = null;
        try {
            is = getURL(bundleId, resourcePath).openStream();
        } catch (Exception e) {
            is = Activator.class.getClassLoader().getResourceAsStream("/" + resourcePath);
            if (is == null) {
                // trying also to load the file relative to the working directory
                try {
                    is = new FileInputStream(resourcePath);
                } catch (FileNotFoundException e2) {
                    logger.severe("Problem with retrieving default path", e2);
                }
            }
        }
        return is;
    }

    private static URL getURL(String bundleId, String resource) {
        if ((bundleId == null) || (resource == null)) {
            throw new IllegalArgumentException();
        }

        Bundle bundle = Platform.getBundle(bundleId);
        // If the bundle has no such entry, the path is tried as an absolute URL, e.g.
        // "file:/tmp/a.properties". A relative path such as "conf/a.properties" is malformed and
        // yields null.
        URL fullPathString = FileLocator.find(bundle, new Path(resource), null);
        if (fullPathString == null) {
            // trying the resource path as a URL
            try {
                fullPathString = new URL(resource);
            } catch (MalformedURLException e) {
                fullPathString = null;
            }
        }
        return fullPathString;
    }

    private String getBundleVersion(BundleContext context) {
        // This is null when the manifest has no Bundle-Version header.
        return (String) context.getBundle().getHeaders().get("Bundle-Version");
    }

    /**
     * Gets properties extension object.
     * 
     * @param contributor - the bundle symbolic name that contributes this extension.
     * @return the object of {@link PropertiesProxy}.
     * @throws ExtensionProcessingException if there are several extensions in the bundle with
     *             the same <code>contributor</code> or if there is no extension for the bundle.
     */
    public PropertiesProxy getPropertiesExt(String contributor) throws ExtensionProcessingException {
        // This throws when the contributor has zero extensions or several.
        propExtAdvisor.process();
        return propExtAdvisor.getHolder().getSingleExtensionForContributor(contributor);
    }

    /**
     * Gets properties provider extension object.
     * 
     * @return the object of {@link PropertiesProviderProxy}.
     * @throws ExtensionProcessingException if there are several provider extensions or no such extensions.
     */
    public PropertiesProviderProxy getPropertiesProviderExt() throws ExtensionProcessingException {
        propProvExtAdvisor.process();
        return propProvExtAdvisor.getHolder().getSingleExtension();
    }

    /**
     * Returns the EPOS environment.
     * 
     * @return the EPOS environment extension proxy.
     * @throws EnvObtainException when environment cannot be obtained
     */
    public synchronized static EnvProxy getEnvironmentExt() throws EnvObtainException {
        // Synchronized, so only one thread builds the environment. A success is cached, but a
        // failure is not, so the next call retries.
        if (environment == null) {
            ExtensionAdvisor<EnvProxy> extAdvisor = new ExtensionAdvisor<EnvProxy>(new EnvProviderExtensionHolder());

            try {
                extAdvisor.process();
                environment = extAdvisor.getHolder().getSingleExtension();
            } catch (ExtensionProcessingException e) {

                // if there is no env extension but the environment was given as a program argument,
                // create and return an artificial env
                String originalEposEnv = getOriginalEposEnv();

                // An artificial environment is used only when there is no extension and edge.env
                // was given. With several extensions the argument is ignored and the call fails.
                if (ExtensionProcessingException.ExceptionCode.EXT_LESS_THAN_ONE.equals(e.getCode())
                        && (originalEposEnv != null)) {
                    // Locale.ROOT keeps the conversion independent of the default locale. For
                    // example, "--edge.env=Prod" becomes "prod" and then "PROD".
                    environment = new ArtificialEnvProxy(originalEposEnv.toUpperCase(Locale.ROOT));
                } else if (ExtensionProcessingException.ExceptionCode.EXT_LESS_THAN_ONE.equals(e.getCode())
                        || ExtensionProcessingException.ExceptionCode.EXT_MORE_THAN_ONE.equals(e.getCode())) {
                    // The exception carries every extension found, an empty collection when there
                    // were none.
                    Collection<EnvProxy> col = extAdvisor.getHolder().getAllExtensions();
                    throw new EnvObtainException(col);
                } else {
                    throw new EnvObtainException(e);
                }
            }
        }
        return environment;
    }

    /**
     * Returns the EPOS environment given as a program argument, in lower case.
     *
     * @return String environment - the EPOS environment from the program arguments or <code>null</code>
     */
    public static String getOriginalEposEnv() {
        String originalEposEnv = getAppArgValue(ENV_KEY);
        // This is null when the argument is absent.
        return originalEposEnv != null ? originalEposEnv.toLowerCase(Locale.ROOT) : null;
    }

    /**
     * Returns the arg value from program arguments.
     * 
     * @return String environment - the EPOS environment arg value.
     */
    private static String getAppArgValue(String keyName) {
        String argValue = null;
        String[] args = Platform.getApplicationArgs();

        String argPrefix;
        String arg;

        // Platform.getApplicationArgs may return null; the result is then null.
        if (args != null) {
            // Every argument is scanned and the last match wins. For example, "--edge.env=a
            // --edge.env=b" gives "b". Matching is case-sensitive, and "--edge.env=" gives an
            // empty string, not null.
            for (int i = 0; i < args.length; i++) {
                arg = args[i];
                argPrefix = "--" + keyName + "=";
                if ((arg != null) && arg.startsWith(argPrefix)) {
                    argValue = arg.substring(argPrefix.length());
                }
            }
            return argValue;
        }
        return argValue;
    }

    /**
     * Returns the proxy mapping service.
     * 
     * @return the proxy mapping service.
     */
    public IProxyMappingService getProxyMappingService() {
        return (IProxyMappingService) proxyMappingServiceTracker.getService();
    }

}
