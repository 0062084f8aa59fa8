package com.zendanix.edge.platform.core.common.threading;

/**
 * 
 * This exception should be thrown when user try use state dependent operation on {@link AbstractLongTimeOperationJob} object 
 * An example may be getRequestResultBody() inside in doAfterRequest() method which returns result data 
 * which should be are assigned after done() state.
 *
 * 
 */
public class IllegalJobStateException extends Exception{

	private static final long serialVersionUID = 1000;

	/**
	 * The state seen when the operation was refused, e.g. RUNNING when the body is read inside
	 * doAfterRequest.
	 */
	private AbstractLongTimeOperationJob.OperationState state;
	
	public IllegalJobStateException(AbstractLongTimeOperationJob.OperationState state) {
		super("Illegal job state exception: "+state);
		this.state = state;
	}
	
	/**
	 * Returns current Job operation state
	 */
	public AbstractLongTimeOperationJob.OperationState getState(){
		return state;
	}
}
