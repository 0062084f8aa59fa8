/*
 * Gives AbstractColorsProvider a new stream over the classpath resource /assets/colors.properties
 * on each call, or null when the resource is absent.
 */
package com.zendanix.edge.platform.core.branding.providers.defaults;

import com.zendanix.edge.platform.core.branding.providers.AbstractColorsProvider;

import java.io.InputStream;

/**
 * Default colors, read from /assets/colors.properties of this bundle.
 */
public class DefaultColorsProvider extends AbstractColorsProvider {

	@Override
	protected InputStream getPropertiesInputStream() {
		return getClass().getResourceAsStream("/assets/colors.properties"); //$NON-NLS-1$
	}
}
