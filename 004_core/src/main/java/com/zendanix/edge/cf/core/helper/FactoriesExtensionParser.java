/*
 * Loads factory objects contributed by plugins through two extension points and caches them per
 * parser instance. Each getter builds its list on the first call, by reading the configuration
 * elements of its extension point and instantiating the classes they name, then returns that same
 * list on later calls without rereading. Elements whose class cannot be created are logged as
 * warnings and skipped, so a list can hold fewer entries than there are elements.
 */
package com.zendanix.edge.cf.core.helper;

import com.zendanix.edge.cf.common.utilities.ExtensionPointUtils;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.registry.EventListenerFactory;
import com.zendanix.edge.cf.core.registry.IListenerFactory;
import com.zendanix.edge.cf.core.registry.IServiceFactory;
import com.zendanix.edge.cf.model.IForwardingEventListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Plugin extension parser for event and service factories.
 */
public class FactoriesExtensionParser {
    private static final ILoggerService logger          = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
    private static final String EXTENSION_POINT         = "com.zendanix.edge.cf.servicefactory"; //$NON-NLS-1$
    private static final String EVENT_EXTENSION_POINT   = "com.zendanix.edge.cf.eventlistenerfactory"; //$NON-NLS-1$

    private List<IServiceFactory> serviceFactories;
    private List<IListenerFactory>  eventListenerFactories;

    /**
     * Retrieves service factories from plugin extension metadata.
     *
     * @return list of service factory instances
     */
    public List<IServiceFactory> getServiceFactories() {
        // Null marks the list as not yet loaded; an empty list after loading means no element
        // produced a factory, and it is not reloaded.
        if (serviceFactories == null) {
            serviceFactories = new ArrayList<>();
            List<IConfigurationElement> elements = ExtensionPointUtils.getConfigurationElements(EXTENSION_POINT);

            for (IConfigurationElement element : elements) {
                try {
                    serviceFactories.add((IServiceFactory) element.createExecutableExtension("factory")); //$NON-NLS-1$
                } catch (CoreException ex) {
                    logger.warning("Could not create an instance of IServiceFacotry class for " + element.getContributor().getName()); //$NON-NLS-1$
                }
            }
        }

        return serviceFactories;
    }

    /**
     * Retrieves configuration for event listener factory from plugin extension metadata.
     *
     * @return list of factory instances
     */
    public List<IListenerFactory> getEventListenerFactories() {
        if (eventListenerFactories == null) {
            eventListenerFactories = new ArrayList<>();
            List<IConfigurationElement> elements = ExtensionPointUtils.getConfigurationElements(EVENT_EXTENSION_POINT);

            for (IConfigurationElement element : elements) {
                try {
                    // Only two element names are handled: "listener" names a factory class
                    // directly, while "handledClasses" builds an EventListenerFactory from its
                    // children; elements with any other name are passed over without a warning.
                    if ("listener".equals(element.getName())) { //$NON-NLS-1$
                        eventListenerFactories.add((IListenerFactory) element.createExecutableExtension("factory")); //$NON-NLS-1$
                    } else if ("handledClasses".equals(element.getName())) { //$NON-NLS-1$
                        EventListenerFactory factory = new EventListenerFactory();
                        for (IConfigurationElement handledClass : element.getChildren()) {
                            // Each child listener is instantiated only so its runtime class can be
                            // registered on the factory. If any child fails, the CoreException
                            // leaves this block before the factory is added, so a handledClasses
                            // element with three children whose second fails contributes no
                            // factory at all.
                            IForwardingEventListener listener = (IForwardingEventListener) handledClass.createExecutableExtension("class"); //$NON-NLS-1$
                            factory.addHandledListener(listener.getClass());
                        }
                        eventListenerFactories.add(factory);
                    }
                } catch (CoreException ex) {
                    logger.warning("Could not create an instance of IListenerFactory class for " + element.getContributor().getName()); //$NON-NLS-1$
                }
            }
        }

        return eventListenerFactories;
    }



}
