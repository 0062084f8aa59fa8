/*
 * Gives AbstractFontsProvider the first fonts resource found among the names buildVariants
 * returns, tried in that order, or null when none exists.
 */
package com.zendanix.edge.platform.core.branding.providers.defaults;

import com.zendanix.edge.platform.core.branding.providers.AbstractFontsProvider;

import java.io.InputStream;

/**
 * Default fonts, read from the most specific locale variant of /assets/fonts.properties of this
 * bundle.
 */
public class DefaultFontsProvider extends AbstractFontsProvider {

	@Override
	protected InputStream getPropertiesInputStream() {
		for (String variant : buildVariants("assets.fonts", ".properties")) { //$NON-NLS-1$ //$NON-NLS-2$
			// A leading slash makes each name resolve from the classpath root.
			InputStream is = getClass().getResourceAsStream("/" + variant); //$NON-NLS-1$
			if (is != null) {
				return is;
			}
		}
		return null;
	}
}
