/*
 * Contract for branding string variables looked up by key.
 */
package com.zendanix.edge.platform.core.branding.providers;

public interface IVariablesProvider {

	public void initialize();
	
	public String getVariable(String key);
}
