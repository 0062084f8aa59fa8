package com.zendanix.edge.platform.core.wizard;

/**
 * 
 * Adding this interface to a wizard page causes it to receive a "finished" event when the overal
 * wizard is coming to a successful finish
 * 
 */
public interface IWizardFinishable {
	
	/**
	 * Indicates that the wizard finished.
	 * @return boolean success
	 */
	public boolean onWizardFinish();	
}
