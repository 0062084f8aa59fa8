package com.zendanix.edge.platform.core.common.basic.extension;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Simple wrapper around the platform extension registry.
 *
 */
public class ExtensionRegistryWrapper {

    public IExtensionRegistry getExtenstionRegistry() {
        // Nothing is cached; each call asks the platform again.
        return Platform.getExtensionRegistry();
    }

}
