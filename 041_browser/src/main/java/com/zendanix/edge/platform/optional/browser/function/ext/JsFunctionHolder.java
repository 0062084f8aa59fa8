/*
 * Collects the extensions contributed to the extension point named by EXT_NAME and wraps each
 * configuration element in a JsFunctionProxy. ServiceFunctionFactory reads these for the part's
 * plug-in and asks each proxy to create its function.
 */
package com.zendanix.edge.platform.optional.browser.function.ext;

import com.zendanix.edge.platform.core.common.basic.extension.ExtensionProcessingException;
import com.zendanix.edge.platform.core.common.basic.extension.holder.AbstractExtensionHolder;

import org.eclipse.core.runtime.IConfigurationElement;

public class JsFunctionHolder extends AbstractExtensionHolder<JsFunctionProxy> {
	private static final String EXT_NAME = "com.zendanix.edge.platform.optional.browser.js.function";

	public String extensionName() {
		return EXT_NAME;
	}

	@Override
	protected JsFunctionProxy transform(IConfigurationElement element)
			throws ExtensionProcessingException {
		return new JsFunctionProxy(element);
	}

}
