/*
 * Decides whether a request may go ahead by counting calls per requestor and context name within a
 * sampling window kept in the shared stats registry. process lets requests marked
 * IThresholdSkippable through without counting. Otherwise it looks up the Stats by
 * CombinedKey(requestorId, contextName), and if the window has passed it starts a new one with
 * zeroed counts. It then increments either a per-action-code counter or the Stats itself and
 * compares the result with that counter's maximum. Each outcome goes through ContextStatusAdvisor,
 * and errors are also logged as warnings. Stats must already be in the registry, as
 * FlowControlDataService puts them there, or every call ends in the missing-stats error.
 */
package com.zendanix.edge.cf.stats.service;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.IThresholdSkippable;
import com.zendanix.edge.cf.stats.IStatsRegistry;
import com.zendanix.edge.cf.stats.data.ICountable;
import com.zendanix.edge.cf.stats.data.Stats;
import com.zendanix.edge.cf.stats.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * The FlowControlService implements  
 * the Service for flow control and cancels or allow a transaction from occurring based
 * on rules
 */
public class FlowControlService implements IService{
	
	private static final String NOT_SPECIFIED = "not specified";
	/**
	 * Resolved through Activator.getDefault() when the class is initialized, so the bundle must
	 * already be started at that point.
	 */
	private static final ILoggerService LOGGER = (ILoggerService)Activator.getDefault().getServiceReference(ILoggerService.class);	
	private IStatsRegistry reg;
	
	/**
	 * Constant for Exceeded Threshold Errors
	 */
	private static final int EXCEEDED_TRESHOLD_CODE = 2;
	
	/**
	 * Constant for missing Stats errors
	 */
	private static final int STATS_DOESNT_EXIST_CODE = 3;	
	
	/**
	 * FlowControlService constructs a value object of the FlowControlService class  
	 * @param reg_i IStatsRegistry  reg_i - The stats reistry interface 
	 */
	public FlowControlService(IStatsRegistry reg_i) {
		this.reg = reg_i;
	}

	/**
	 * FlowControlService constructs a value object of the FlowControlService class  
	 */	
	public FlowControlService() { 
		// Uses the registry held by the running Activator, so it sees the same Stats that
		// FlowControlDataService registers.
		this(Activator.getDefault().getStatsRegistry());
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.cf.model.IService#process
	 */	
	public void process(IServiceContext context) {
		
		ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context,FlowControlService.class);
		
		String requestorId = context.getRequestorId(); 
		String contextName = context.getContextName();
		String actionCode = context.getActionCode();
			
			// Skippable requests succeed without touching any counter or window.
			if (context.getRequest() instanceof IThresholdSkippable) {
				
				ctxAdvisor.success();
				return;
			}
				
			CombinedKey key = new CombinedKey(requestorId,contextName);

		    Stats stats = reg.find(key);
		
		    if (stats != null){
			    long currentTime = System.currentTimeMillis();
			    
			    // The comparison is strict. With start 1000 and interval 500, a call at 1500 stays
			    // in the window and a call at 1501 starts a new one.
			    boolean condition = currentTime > stats.getStartTime() + stats.getSamplingInterval();
			
			    if (condition == true){
			    	
			    	// Zeroes the overall count and every action-code count together, so all
			    	// counters in one Stats share one window.
			    	stats.resetCount();
	
			    	stats.setStartTime(currentTime);			    	
			    }
			
			    // Once any action code is registered, only per-action counters are used. An
			    // unknown code gets a new ActionThreshold with max 0 that is not stored, so its
			    // first increment is 1 > 0 and the call is rejected.
			    ICountable countable  = (stats.areActionCodes()) ?  stats.getActionThreshold(actionCode) : stats;
			
			    int incremented = countable.incrementCount();
			
			    // The increment comes before the check, so a max of 3 allows calls 1 to 3 and
			    // rejects the fourth. Rejected calls still raise the count.
			    boolean exceededMaxThreshold = (incremented > countable.getMaxThreshold());
			
			    if (exceededMaxThreshold == false) {
			    					
					ctxAdvisor.success();					
				    } else {
					// A null or empty action code is reported as "not specified".
					String acLabel = (actionCode != null && !"".equals(actionCode)) ? actionCode : NOT_SPECIFIED;

					String[] params = {requestorId, contextName, acLabel, String.valueOf(incremented), 
							String.valueOf(countable.getMaxThreshold()), String.valueOf(stats.getStartTime()), 							
							String.valueOf(stats.getSamplingInterval())};
					IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getStatsInstance().format(EXCEEDED_TRESHOLD_CODE), params);

					LOGGER.warning(err.getDescription());

		    }
			    
		    } else {
				// No Stats is registered for this requestor and context, so nothing is counted.
				String[] params = {requestorId, contextName};
				IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getStatsInstance().format(STATS_DOESNT_EXIST_CODE), params);

				LOGGER.warning(err.getDescription());
		    }		
	}	
}
