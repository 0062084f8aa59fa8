/*
 * Contract for branding colors that are initialized and then looked up by id.
 */
package com.zendanix.edge.platform.core.branding.providers;

import org.eclipse.jface.resource.ColorDescriptor;

public interface IColorsProvider {

	public void initialize();
	
	public ColorDescriptor getColorDescriptor(String id);
}
