/*
 * Wraps each element contributed to the properties extension point in a PropertiesProxy, which
 * loads that contributor's properties file on first use. extensionName returns the extension point
 * id, and transform performs the per-element wrapping.
 */
package com.zendanix.edge.platform.core.config.internal.ext.holders;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;
import com.zendanix.edge.platform.core.config.internal.ext.proxies.PropertiesProxy;

import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesExtensionHolder extends AbstractExtensionHolder<PropertiesProxy> {
	
	private static final String PROPERTIES_EXTENSION_ID = "com.zendanix.edge.platform.core.config.properties";

	@Override
	protected PropertiesProxy transform(IConfigurationElement element)
			throws ExtensionProcessingException {
		return new PropertiesProxy(element);
	}

	public String extensionName() {
		return PROPERTIES_EXTENSION_ID;
	}

}
