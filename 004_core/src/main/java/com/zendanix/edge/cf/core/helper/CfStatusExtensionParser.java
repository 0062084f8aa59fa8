package com.zendanix.edge.cf.core.helper;

import com.zendanix.edge.cf.common.utilities.ExtensionPointUtils;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.listeners.ICfStatusListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Plugin extension parser for listeners of the CF status.
 */
public class CfStatusExtensionParser {
    private static final String             EXTENSION_POINT    = "com.zendanix.cf.core.status"; //$NON-NLS-1$
    private static final ILoggerService logger             = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);

    private List<ICfStatusListener>         cfStateListeners;


    /**
     * Retrieves configuration elements pointing the CF status
     *
     * @return list of listeners to status change
     */
    public List<ICfStatusListener> getListeners() {
        // The list is built on the first call and cached, so later calls return the same list and
        // do not see extensions added afterwards. No locking is done here.
        if (cfStateListeners == null) {
            cfStateListeners = new ArrayList<>();
            List<IConfigurationElement> elements = getConfigurationElements();

            for (IConfigurationElement element : elements) {
                // A contribution whose class cannot be created is logged and skipped, so the
                // remaining listeners still load.
                try {
                    cfStateListeners.add((ICfStatusListener) element.createExecutableExtension("provider")); //$NON-NLS-1$
                } catch (CoreException ex) {
                    logger.warning("Could not create an instance of IServiceFacotry class for " + element.getContributor().getName()); //$NON-NLS-1$
                }
            }
        }
        return cfStateListeners;
    }

    /**
     * gets all configuration elements for the specified extension point
     *
     * @return list of configuration elements.
     */
    List<IConfigurationElement> getConfigurationElements() {
        // This is package-private, so code in this package can supply other elements.
        return ExtensionPointUtils.getConfigurationElements(EXTENSION_POINT);
    }
}
