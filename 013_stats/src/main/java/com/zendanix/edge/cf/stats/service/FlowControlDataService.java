package com.zendanix.edge.cf.stats.service;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.stats.IStatsRegistry;
import com.zendanix.edge.cf.stats.data.Stats;
import com.zendanix.edge.cf.stats.data.StatsRequest;
import com.zendanix.edge.cf.stats.internal.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Map;

/**
 * The FlowControlDataService implements  
 * the Service Interface for flow control data service
 */
public class FlowControlDataService implements IService{

	private IStatsRegistry reg;	
	
	/**
	 * Error code for a request of the wrong type 
	 */
	private static final int WRONG_INSTANCE_OF_REQUEST_CODE = 1;
	
	
	/**
	 * Logger definition 
	 */
	private static final ILoggerService LOGGER = (ILoggerService)Activator.getDefault().getServiceReference(ILoggerService.class);		
	
	
	/**
	 * FlowControlDataService constructs a value object of the FlowControlDataService class  
	 * @param reg_i IStatsRegistry  reg_i - The stats reistry interface 
	 */
	public FlowControlDataService(IStatsRegistry reg_i) {
		this.reg = reg_i;
	}
	
	/**
	 * FlowControlDataService constructs a value object of the FlowControlDataService class  
	 */
	public FlowControlDataService() { 
		// Uses the registry of the running bundle. This requires Activator to be started.
		this(Activator.getDefault().getStatsRegistry());
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.cf.model.IService#process
	 */	
	public void process(IServiceContext context) {
		
		ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context,FlowControlDataService.class);
		
		// A null request fails this test and is reported as the wrong type.
		if(context.getRequest() instanceof StatsRequest) {
			StatsRequest req = (StatsRequest) context.getRequest();
	
			for (Map.Entry<CombinedKey,Stats> entry : req.getStats().entrySet()){
			
				// Replaces the Stats under each key, resetting its counts and latency buckets.
				// Keys not in the request keep their current Stats.
				reg.add(entry.getKey(), entry.getValue());
			}		
			
			ctxAdvisor.success();
		} else {
			// Message parameters, in order: the expected class name, then the actual one, or
			// "null" when there is no request.
			String[] params = {StatsRequest.class.getName(), className(context.getRequest())};
			IError err = ctxAdvisor.error(ErrorCodeFormatterFactory.getStatsInstance().format(WRONG_INSTANCE_OF_REQUEST_CODE), params);

			LOGGER.warning(err.getDescription());
		}
	}
	
	/**
	 * className private method to get the name of the class of an object  
	 * @return String the class name of the object, or "null" 
	 */
	private static String className(Object obj) {
		return (obj != null) ? obj.getClass().getName() : "null";
	}
}
