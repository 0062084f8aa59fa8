/*
 * Reads the environment name and the F11 flag from an environment extension element. The protected
 * no-argument constructor lets a subclass that overrides both getters supply its values without an
 * element.
 */
package com.zendanix.edge.platform.core.config.internal.ext.proxies;

import com.zendanix.edge.platform.core.common.basic.extension.proxy.AbstractExtensionProxy;

import org.eclipse.core.runtime.IConfigurationElement;

public class EnvProxy extends AbstractExtensionProxy {
	
	public static final String EXT_ATTR_ENV_NAME = "envName";
	public static final String EXT_ATTR_ENV_F11_ALLOWED = "F11";
	
	
	protected EnvProxy() {
    }

	public EnvProxy(IConfigurationElement element) {
		super(element);
	}
	
	
	/**
	 * @return envName attribute from environment extension
	 */
	public String getEnvName(){
		return getElement().getAttribute(EXT_ATTR_ENV_NAME);
	}
	
	/**
	 * @return F11 attribute from environment extension
	 */
	public Boolean getF11Allowed(){
		String f11 = getElement().getAttribute(EXT_ATTR_ENV_F11_ALLOWED);
		// Boolean.valueOf gives true only for "true" in any case, so a missing attribute (null) or
		// any other text yields false.
		return Boolean.valueOf(f11);
	}
}
