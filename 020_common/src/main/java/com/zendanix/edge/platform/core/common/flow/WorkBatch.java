package com.zendanix.edge.platform.core.common.flow;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Runs its steps in the order they were added. Each step gets the previous step's result as its
 * input.
 */
public class WorkBatch extends AbstractWorkStep{
	
	private Collection<AbstractWorkStep> steps = new LinkedList<AbstractWorkStep>();

	/**
	 * Resolved at construction, so batches can only be created while the bundle is running.
	 */
	protected ILoggerService logger = Activator.getDefault().getLoggerService();
	
	private static final String BEGIN_LABEL = "BEGIN \"%1$s\" BATCH (Total steps: %2$s)";
	private static final String END_LABEL = "END \"%1$s\" BATCH";
	private static final String STEP_LABEL = "Step %1$s: %2$s";
	
	/**
	 * Create a {@link WorkBatch} 'Stepper' name<br>
	 * <br>
	 */
	public WorkBatch(){
		this("Stepper");
	}
	
	/**
	 * Create a {@link WorkBatch} for the given name<br>
	 * 
	 * @param name ID for this work step
	 */
	public WorkBatch(String name) {
		super(name);
	}

	/**
	 * Add a {@link AbstractWorkStep} to the {@link WorkBatch} 
	 * and set this {@link WorkBatch} as its parent.
	 * Steps are executed in the order they were added.
	 * 
	 * @param step {@link AbstractWorkStep}
	 */
	public void add(AbstractWorkStep step){
		// Duplicates are not rejected. A step that is added again runs twice. A step taken from
		// another batch stays in that batch's list but gets this batch as its parent.
		validate(step, this);
		steps.add(step);
		step.setParent(this);
	}
	
	/**
	 * Newly added {@link IWorkStep} cannot be in the tree
	 * @param step the step being added
	 * @param parent the step it is added to
	 */
	private static void validate(IWorkStep step, IWorkStep parent){
		// Walks from the new parent up to the root and rejects a step that is the batch itself or
		// any of its ancestors.
		if (step == parent){
			throw new IllegalArgumentException("Cycle reference");
		}
		if (parent.getParent()!= null){
			validate(step, (IWorkStep)parent.getParent());
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.zendanix.edge.platform.core.common.flow.IWorkStep#execute(java.lang.Object)
	 */
	public Object execute(Object obj) throws Exception {
		Object flowObject = obj;
		int stepNumber = 0;
		
		logger.info(String.format(BEGIN_LABEL, getName(), steps.size()));
		// With no steps, the input is returned unchanged. An exception from a step stops the loop,
		// and END is not logged.
		for (IWorkStep step : steps){
			stepNumber++;
			// Numbers start at 1, for example "Step 1: Load".
			logger.info(String.format(STEP_LABEL, stepNumber, step.getName()));
			flowObject = step.execute(flowObject);
		}
		logger.info(String.format(END_LABEL, getName()));
		return flowObject;
	}
	
	/** 
	 * execute the work batch without input data.
	 * 
	 * @return null or data created by the last step
	 * @throws Exception
	 */
	public Object execute() throws Exception {
		return execute(null);
	}
	
	public void clear(){
		steps.clear();
	}
}
