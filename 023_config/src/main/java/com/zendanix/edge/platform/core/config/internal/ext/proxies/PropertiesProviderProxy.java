/*
 * Instantiates the IPropertiesProvider class named by a properties provider extension.
 */
package com.zendanix.edge.platform.core.config.internal.ext.proxies;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;
import com.zendanix.edge.platform.core.config.IPropertiesProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class PropertiesProviderProxy extends AbstractExtensionProxy {

	public PropertiesProviderProxy(IConfigurationElement element) {
		super(element);
	}
	
	public IPropertiesProvider getClassInstance() throws ExtensionProcessingException {
		IPropertiesProvider provider = null;

		try {
			// The Eclipse registry creates an object of the class named in the "class" attribute.
			// Nothing is cached here, so every call asks the element again, and a class that is
			// not an IPropertiesProvider fails the cast with ClassCastException.
			provider = (IPropertiesProvider) getElement().createExecutableExtension("class");
		} 
		catch (CoreException e) {
			throw new ExtensionProcessingException(
                    "Cannot instantiate 'class' attribute from 'propertiesProvider' extension", e);
		}
		
		return provider;
	}
	
}
