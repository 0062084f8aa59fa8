/*
 * Runs a named flow by passing a service context to one CfFlowExecutor. Subclasses set that
 * executor, and optionally a logger, from their constructors. register puts the flow into an
 * ICfFlowRegistry under its name, and execute turns any exception from the executor into an ERROR
 * status.
 */
package com.zendanix.edge.cf.core.flow;

import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.flow.executors.CfFlowExecutor;
import com.zendanix.edge.cf.core.registry.ICfFlowRegistry;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.platform.core.logging.ILoggerService;

public class AbstractCfFlow implements ICfFlowExecutable {

	// Private variables ------------------------------------------------------
	
	private CfFlowExecutor flowExecutor;
	private final String name;
	private ILoggerService logger;
	
	
	// Constructors -----------------------------------------------------------
	
	public AbstractCfFlow(String name) {
        this.name = name;
    }
	
	
	// Public methods ---------------------------------------------------------
	
    public String getName() {
		return name;
	}
    
    
    // Protected methods ------------------------------------------------------

    protected void setLogger(ILoggerService logger) {
        this.logger = logger;
    }
    
    protected void setExecutor(CfFlowExecutor flowExecutor) {
		this.flowExecutor = flowExecutor;
	}
    
    
    // Public methods ---------------------------------------------------------

	public void register(ICfFlowRegistry flowRegistry) {
		// The key is the name given to the constructor, which toString also returns.
		flowRegistry.register(name, this);
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.zendanix.edge.cf.core.flow.ICfFlowExecutable#execute(com.zendanix.edge.cf.model.IServiceContext)
	 */
	@Override
	public ServiceStatus execute(IServiceContext context) {
		
		// ERROR remains the result whenever the executor throws, including when no executor was
		// ever set.
		ServiceStatus status = ServiceStatus.ERROR;
		
		try {
			status = flowExecutor.execute(context);
		} catch (Exception e) {
			// Without a logger the exception is dropped silently, and the caller only sees ERROR.
			if (logger != null) {
				logger.warning(Messages.executing_process_error, e);
			}
		}
		
		return status;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
