package com.zendanix.edge.platform.core.common.flow;

/**
 * Abstract implementation of the {@link IWorkStep} interface 
 *
 */
public abstract class AbstractWorkStep implements IWorkStep {

	/**
	 * Create a {@link AbstractWorkStep} for the given name
	 * <br>If name equals null. There is no validation.
	 * @param name 
	 */
	public AbstractWorkStep (String name){
		// Null names are stored as given.
		this.name = name;
	}
	
	/**
	 * Utility field that holds the name of this part.
	 */
	private  String name;

	/**
	 *  Every work step can have a parent
	 */
	private IWorkStep parent;

	/*
	 * @see com.zendanix.edge.platform.core.common.flow.IWorkStep#getName()
	 */
	public String getName(){
		return name;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.common.flow.IWorkStep#getParent()
	 */
	public IWorkStep getParent() {
		// Null for a root step, or for a step that was never added to a batch.
		return parent;
	}
	
	/**
	 * Sets the parent step.
	 * 
	 * @param parent
	 */
	public void setParent(IWorkStep parent){
		this.parent = parent;
	}
	
}
