package com.zendanix.edge.platform.core.host.timeout;

/*
 * Interface for objects that can be paused and resumed by the global
 * suspension Thread.
 * 
 */

public interface ISuspendable {

	/**
	 * Pauses execution of all the actions related to a given object.
	 */
	public void pause();
	
	/**
	 * Resumes execution of all the actions related to a given object.
	 */
	public void resume();
}
