/*
 * Gives AbstractImagesProvider two classpath resources, the command-to-image mapping and the image
 * list; each call opens a new stream, or returns null if that resource is absent.
 */
package com.zendanix.edge.platform.core.branding.providers.defaults;

import com.zendanix.edge.platform.core.branding.providers.AbstractImagesProvider;

import java.io.InputStream;

/**
 * Default images, listed in /assets/commands.properties and /assets/images.properties of this
 * bundle; the image files lie under /assets/images/.
 */
public class DefaultImagesProvider extends AbstractImagesProvider {

	@Override
	protected InputStream getCommandsPropertiesInputStream() {
		return getClass().getResourceAsStream("/assets/commands.properties"); //$NON-NLS-1$
	}

	@Override
	protected InputStream getImagesPropertiesInputStream() {
		return getClass().getResourceAsStream("/assets/images.properties"); //$NON-NLS-1$
	}
}
