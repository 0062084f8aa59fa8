/*
 * Looks up the one ISharedSession provider contributed to the shared session extension point in
 * the Eclipse extension registry. It creates that provider from the provider attribute of the
 * first configuration element. It logs a warning and returns null when there is no provider, when
 * there is more than one, or when creation fails. An instance that is created is cached per parser
 * object.
 */
package com.zendanix.edge.platform.core.host.ext.parser;

import com.zendanix.edge.platform.core.host.Activator;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Resolves the {@link ISharedSession} provider registered through the shared session extension point.
 */
public class SharedSessionExtensionPointParser
{
    private ISharedSession cachedSession;

    private static final String EXTENSION_POINT = "com.zendanix.edge.platform.core.host.sharedsession.provider";

    private static final String API_PROVIDER_ELEMENT = "provider";

    private static final ILoggerService logger = Activator.getDefault().getServiceReference(ILoggerService.class);

    public ISharedSession getSharedSessionApi()
    {
        // The registry is queried on every call, even when a session is already cached.
        IExtensionPoint extensionPoint = getExtensionPoint();
        IExtension[] extensions = extensionPoint.getExtensions();
        if (this.cachedSession == null)
        {
            // An extension with no configuration elements counts as no provider; going on requires
            // exactly one extension with at least one element.
            if (extensions == null || extensions.length == 0
                || (extensions.length == 1 && extensions[0].getConfigurationElements().length == 0))
            {
                logger.warning("There is no Shared Session API provider");
            }
            else if (extensions.length > 1)
            {
                logger.warning("There is more than one Shared Session API provider - none will be used.");
            }
            else
            {
                try
                {
                    // createExecutableExtension instantiates the class named by the provider
                    // attribute. Only CoreException is caught, and on that failure the result
                    // stays null.
                    cachedSession =
                        (ISharedSession) extensions[0].getConfigurationElements()[0]
                            .createExecutableExtension(API_PROVIDER_ELEMENT);
                }
                catch (CoreException e)
                {
                    logger.warning("Couldn't instantiate Shared Session API provider class", e);
                }
            }
        }
        return cachedSession;
    }

    /**
     * Protected so a subclass can supply a different extension point.
     */
    protected IExtensionPoint getExtensionPoint()
    {
        return Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
    }
}
