/*
 * Contract for branding images looked up by resource name, or by command id with state and style.
 */
package com.zendanix.edge.platform.core.branding.providers;

import org.eclipse.jface.resource.ImageDescriptor;

public interface IImagesProvider {

	public void initialize();

	ImageDescriptor getCommandImageDescriptor(String resourceName, int state, String style);

	ImageDescriptor getImageDescriptor(String resourceName);


}
