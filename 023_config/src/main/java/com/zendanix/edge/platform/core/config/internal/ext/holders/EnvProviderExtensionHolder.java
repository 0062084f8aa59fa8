/*
 * Wraps each configuration element contributed to the environment extension point in an EnvProxy,
 * so the environment's name and F11 flag can be read from it. extensionName supplies the extension
 * point id under which the holder looks up its contributions.
 */
package com.zendanix.edge.platform.core.config.internal.ext.holders;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.EnvProxy;

import org.eclipse.core.runtime.IConfigurationElement;

public class EnvProviderExtensionHolder extends
        AbstractExtensionHolder<EnvProxy> {

	private static final String ENV_PROVIDER_EXT_POINT = "com.zendanix.edge.platform.core.config.environment";

	public String extensionName() {
	    return ENV_PROVIDER_EXT_POINT;
    }

	@Override
    protected EnvProxy transform(IConfigurationElement element)
            throws ExtensionProcessingException {
	    return new EnvProxy(element);
    }

}
