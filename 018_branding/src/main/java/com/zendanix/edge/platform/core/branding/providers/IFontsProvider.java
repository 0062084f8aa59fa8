/*
 * Contract for branding fonts that are initialized and then looked up by id.
 */
package com.zendanix.edge.platform.core.branding.providers;

import org.eclipse.jface.resource.FontDescriptor;

public interface IFontsProvider {

	public void initialize();

	public FontDescriptor getFontDescriptor(String id);
}
