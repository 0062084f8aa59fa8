package com.zendanix.edge.platform.core.common.flow;

/** 
 * 
 *  Interface part for all work steps 
 *  
 *
 */
public interface IWorkStep {

	/** 
	 * execute a particular part of the work batch and the {@link IWorkStep} can send a certain data 
	 * to another or the next step. This is an optional parameter.
	 * 
	 * @param obj Optional data from another {@link IWorkStep}
	 * @return null or data created in this part
	 * @throws Exception
	 */
	Object execute(Object obj) throws Exception;

	/** 
	 * Get this {@link IWorkStep}'s name 
	 * @return this {@link IWorkStep}'s name 
	 */
	String getName();

	/** 
	 * Get this {@link IWorkStep}'s parent 
	 * @return {@link IWorkStep}'s parent 
	 */
	IWorkStep getParent();


}
