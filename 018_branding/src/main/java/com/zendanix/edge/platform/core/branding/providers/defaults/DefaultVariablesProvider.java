/*
 * Gives AbstractVariablesProvider a new stream over the classpath resource
 * /assets/variables.properties on each call, or null when it is not packaged.
 */
package com.zendanix.edge.platform.core.branding.providers.defaults;

import com.zendanix.edge.platform.core.branding.providers.AbstractVariablesProvider;

import java.io.InputStream;

/**
 * Default text variables, read from /assets/variables.properties of this bundle.
 */
public class DefaultVariablesProvider extends AbstractVariablesProvider {

	@Override
	protected InputStream getPropertiesInputStream() {
		return getClass().getResourceAsStream("/assets/variables.properties"); //$NON-NLS-1$
	}
}
