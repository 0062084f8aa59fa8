/*
 * Records the elapsed time of the current transaction into the latency statistics for its
 * requestor and context name. process stamps the end time, computes the latency with
 * calculateLatency, and finds the Stats in the shared registry under the same CombinedKey that
 * FlowControlService uses. If that Stats exists, it adds the latency to its distribution. The
 * status is set to SUCCESS whether or not a Stats was found.
 */
package com.zendanix.edge.cf.stats.service;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.cf.model.transaction.TxnInformation;
import com.zendanix.edge.cf.stats.IStatsRegistry;
import com.zendanix.edge.cf.stats.data.Stats;
import com.zendanix.edge.cf.stats.internal.Activator;

public class StatsCollectorService implements IService {

	IStatsRegistry statsRegistry = null;

	
	public StatsCollectorService(IStatsRegistry statsRegistry_i) {
		statsRegistry = statsRegistry_i;
	}
	
	public StatsCollectorService() { 	
		this(Activator.getDefault().getStatsRegistry());
	}
	
	
	long calculateLatency(TxnInformation txnInformation) {
		
		long returnValue = txnInformation.getEndTime() - txnInformation.getStartTime();
		// Clamps a negative result, where the start is after the end, to 0, so the bucket index in
		// updateLatencyDistribution never goes below zero.
		if(returnValue<0) {
			returnValue = 0;
		}
		
        return returnValue;    
	}
	
	Stats getStats(IServiceContext context) {

		CombinedKey statsIdentifier = new CombinedKey(context.getRequestorId(), context.getContextName());
		return statsRegistry.find(statsIdentifier);
	}

	@Override
	public void process(IServiceContext context) {		
		
		TxnInformation txnInformation = context.getTxnInfo();
		
		// Overwrites any earlier end time, so the latency always runs up to the moment this
		// service runs.
		txnInformation.setEndTime(System.currentTimeMillis());
		
		long latency = calculateLatency(txnInformation);
		
		Stats stats = getStats(context);
		
		if(stats != null) {
			stats.updateLatencyDistribution(latency);
		}
		         
		context.setStatus(ServiceStatus.SUCCESS);
	}
}
