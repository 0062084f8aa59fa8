/*
 * Turns each contribution to the properties provider extension point into a
 * PropertiesProviderProxy, through which the contributed IPropertiesProvider class is later
 * instantiated. extensionName returns the id of that point, and transform builds one proxy per
 * configuration element.
 */
package com.zendanix.edge.platform.core.config.internal.ext.holders;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProviderProxy;

import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesProviderExtensionHolder extends AbstractExtensionHolder<PropertiesProviderProxy>  {
	
	private static final String EXTENSION_ID = "com.zendanix.edge.platform.core.config.propertiesProvider";

	@Override
	protected PropertiesProviderProxy transform(IConfigurationElement element)
			throws ExtensionProcessingException {
		return new PropertiesProviderProxy(element);
	}

	public String extensionName() {
		return EXTENSION_ID;
	}

}
