package com.zendanix.edge.platform.core.wizard;

/**
 * Information return whether omit the page during navigation.
 * 
 */
public interface IWizardOmitable {
	
	/**
	 * Check if omit the page.
	 * @return omit
	 */
	public boolean omit();

}
