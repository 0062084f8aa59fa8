package com.zendanix.edge.cf.stats.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The Stats Class contains the advisement of the time period over the counts will occur
 * During that time period, the number of counts per combined key, as well as the 
 * threshold for the count will exist.
 */

public class Stats implements ICountable {
	
	/**
	 * LatencyDistribution class  
	 * with min, max and Distribution 
	 */	
	
	public class LatencyDistribution{
		/**
		 * This bucket covers latencies from minRangeMilliSec up to, but not including,
		 * minRangeMilliSec plus latencyInterval.
		 */
		private long minRangeMilliSec;
		private long latencyInterval;
		private long incidenceCount;

		/**
		 * Constrct the minRangeMiliSec, latencyInterval, incindenceCount objects 
		 * @param minRange long 
		 * @param latencyInterval long 
		 * @param incidenceCount long 
		 */	
		public LatencyDistribution(long minRange,long latencyInterval, long incidenceCount){		
			this.minRangeMilliSec = minRange;
			this.latencyInterval = latencyInterval;
			this.incidenceCount = incidenceCount;
		}
		
		/**
	     * Returns the minimum Range in Millisecond 
	     * @return long 
	     */	
		public long getMinRangeMilliSec() {
			return minRangeMilliSec;
		}
		
		/**
	     * Returns the Latency between two points
	     * @return long 
	     */		
		public long getLatencyInterval() {
			return latencyInterval;
		}
	
		/**
	     * Returns the number of times an incident occured 
	     * @return long 
	     */		
		public long getIncidenceCount() {
			return incidenceCount;
		}
		
		/**
	     * Sets the number of times an incident occurred 
	     * @param incidenceCount_i long 
	     */		
		public void setIncidenceCount(long incidenceCount_i) {
			incidenceCount = incidenceCount_i;
		}		
	
		 /**
	     * Increments the number of times an incident occured by 1 
	     */
		public void incrementIncidenceCount() {
			incidenceCount = incidenceCount + 1;
		}	
	}
	
	/**
	 * Action Code Threshold Class 
	 * 
	 */
	public class ActionThreshold implements ICountable{
		private int maxThreshold;
		private int count;

		 /**
	     * ActionThreshold 
	     * @param maxThreshold_i int 
	     */
		public ActionThreshold(int maxThreshold_i){
			count = 0;
			maxThreshold = maxThreshold_i;
		}
		

		 /**
	     * Gets the allowed max Threshold for the an action context 
	     * @return int
	     */
		public int getMaxThreshold() {
			return maxThreshold;
		}

		 /**
	     * Gets the number of time the Action Code has been called  
	     * @return int 
	     */
		public int getCount() {
			return count;
		}

		 /**
	     * Resets the number of calls for an action context  
	     */
		private void resetCount(){
			// Private, so only Stats.resetCount clears it, when a new sampling window starts.
			count = 0;
		}

		 /**
	     * Increments the number of calls for an action context  
	     * @return int 
	     */
		public int incrementCount() {
			count++;
			return count;
		}}

	private String actionName;
	private long startTime;
	private long samplingInterval;
	/**
	 * Total calls in the current sampling window. It is only used when no action codes are
	 * defined.
	 */
	private int count = 0;
	private int maxThreshold;
	
	/**
	 * Starts at Long.MAX_VALUE so the first recorded latency always becomes the minimum. It stays
	 * at Long.MAX_VALUE until the first update.
	 */
	private long minLatencyMilliSec  = Long.MAX_VALUE;
	private long maxLatencyMilliSec = 0;
	/**
	 * Bucket width in ms. A default of 1 gives each millisecond its own bucket. The setter keeps
	 * it at 1 or more, so the division below never divides by zero.
	 */
	private long latencyInterval = 1;
	private Map<Integer,LatencyDistribution> latencyDist = new HashMap<Integer,LatencyDistribution>();

	private Map<String,ActionThreshold> actionCodes = new HashMap<String,ActionThreshold>();
	
	/**
	 * addLatencyDistribution method   
	 * Adds the latency Distribution  
	 * @param index Integer 
	 * @param latencyDist_i LatencyDistribution class 
	 */
	public void addLatencyDistribution(Integer index,LatencyDistribution latencyDist_i){
		// Replaces any bucket already stored at this index.
		latencyDist.put(index,latencyDist_i);
	}

	/**
	 * updateLatencyDistribution method  
	 * updates the min and max latency and counts the latency in the
	 * latencyDist bucket of its interval, creating the bucket if missing 
	 * @param latency_i long 
	 */	
	public void updateLatencyDistribution(long latency_i){
		
		minLatencyMilliSec = Math.min(latency_i,minLatencyMilliSec);
		maxLatencyMilliSec = Math.max(latency_i,maxLatencyMilliSec);
		
		// Bucket index example: a latency of 250 with an interval of 100 gives 250/100 = 2.
		int latencyIndex = (int) (latency_i/latencyInterval);

		LatencyDistribution ld = latencyDist.get(latencyIndex);

		if(ld != null){
			ld.setIncidenceCount(ld.getIncidenceCount()+1);
		}else{
			// The first latency seen in a bucket creates it with count 1. Its lower bound is
			// index*interval, so index 2 with interval 100 gives 200.
			ld = new LatencyDistribution(latencyIndex*latencyInterval,latencyInterval, 1);
			latencyDist.put(latencyIndex,ld);
		}
	}

	
	public String getActionName() {
		return actionName;
	}
		
	 /**
     * Checks to see if there are Action Codes 
     * @return boolean the result of the map 
     */
	public boolean areActionCodes() {
		// A single action code switches flow control from the overall count to per-action counts.
		if(actionCodes.size() > 0)
			return true;		
		return false;
	}

	 /**
     * addActionCode 
     * @param actionName_i String the action context name 
     * @param threshold_i int the threshold limit to rquest a flow control service 
     */
	public void addActionCode(String actionName_i, int threshold_i){
		// Adding an existing action name replaces its threshold and restarts its count at 0.
		actionCodes.put(actionName_i, new ActionThreshold(threshold_i));
	}
	
	 /**
     * Gets the ActionThreshold of an ActionCode 
     * @return ActionThreshold the result of the map 
     */
	public ActionThreshold getActionThreshold(String actionCode ) {
		ActionThreshold at = actionCodes.get(actionCode);
		
		// An unknown action code gets a throwaway threshold of 0 that is not stored. Its first
		// increment gives 1, which is over 0, so the call is rejected.
		return (at != null) ? at : new ActionThreshold(0);
		
	}

	public long getStartTime() {
		return startTime;
	}
	
	/**
     * Sets the flow control service start Time 
     * @param startTime_i long the start of the flow control service 
     */
	public void setStartTime(long startTime_i) {
		startTime = startTime_i;
	}
	
	 /**
     * Gets the flow control Sampling Interval
     * @return long the interval time 
     */
	public long getSamplingInterval() {
		return samplingInterval;
	}
	
	/**
     * Sets the flow control serivice Sampling Interval
     * @param samplingInterval_i long the sample time to limit the request to perform the servcie 
     */
	public void setSamplingInterval(long samplingInterval_i) {
		samplingInterval = samplingInterval_i;
	}
	
	 /**
     * Gets the Max Threshold for the flow control service
     * @return int the Max threshold 
     */
	public int getMaxThreshold() {
		return maxThreshold;
	}
	
	 /**
     * Sets the flow control serivice max threshold 
     * @param maxThreshold_i int the the new max threshold count  
     */
	public void setMaxThreshold(int maxThreshold_i) {
		maxThreshold = maxThreshold_i;
	}
	
	 /**
     * Gets the Minimum Latency in Milliseconds for the flow control service 
     * @return long minLittencyMiniSec 
     */
	public long getMinLatencyMilliSec() {
		return minLatencyMilliSec;
	}
	
	/**
     *  Sets min Latency in Milliseconds to minLatencyMiliSec_i if it is not negative 
     * @param minLatencyMiliSec_i long void 
     */
	public void setMinLatencyMilliSec(long minLatencyMiliSec_i) {
		// Negative values are ignored and the current minimum is kept.
		if (minLatencyMiliSec_i >= 0L)
			minLatencyMilliSec = minLatencyMiliSec_i;
	}
	
	 /**
     * Gets the max Latency in Milliseconds for the flow control service 
     * @return long maxLitencyMiniSec 
     */
	public long getMaxLatencyMilliSec() {
		return maxLatencyMilliSec;
	}
	
	/**
     *  Sets Max Latency in Milliseconds to maxLatencyMiliSec_i if it is not negative 
     * @param maxLatencyMiliSec_i long void 
     */
	public void setMaxLatencyMilliSec(long maxLatencyMiliSec_i) {
		// Negative values are ignored and the current maximum is kept.
		if (maxLatencyMiliSec_i >= 0L)
			maxLatencyMilliSec = maxLatencyMiliSec_i;
	}
	
	/**
     *  Sets the Latency Interval if it is at least 1  
     * @param latencyInterval long void 
     */
	public void setLatencyInterval(long latencyInterval) {
		// Values below 1 are ignored, which keeps the bucket division in updateLatencyDistribution
		// valid.
		if (latencyInterval >= 1L)
			this.latencyInterval = latencyInterval;
	}
	
	 /**
     * Gets the latencu Interval  
     * @return long latencyInterval
     */
	public long getLatencyInterval() {
		return latencyInterval;
	}
	
	 /**
     * Gets the Latency Distribution for flow do the stats service 
     * @return Map<Integer,LatencyDistribution> latencyDist
     */
	public Map<Integer, LatencyDistribution> getLatencyDist() {
		// Returns the live map, so any change a caller makes alters this Stats.
		return latencyDist;
	}
	
	 /**
     * Gets the Latency Distribution using the fllow control service
     * @param index_i Integer index
     * @return LatencyDistribution at the index value
     */
	public LatencyDistribution getLatencyDistribution(Integer index_i) {
		return latencyDist.get(index_i);
	}

	 /**
     * Gets the flow control service count  
     * @return int count 
     */
	@Override
	public int getCount() {
		return count;
	}
	
	 /**
     * Resets the flow control count and the counts of all Action codes  
     */
	public void resetCount() {
		count = 0;
		
		// Action counters are reset too, so every counter starts the new window at zero.
		for (ActionThreshold ath : actionCodes.values()) {
			ath.resetCount();
		}
	}

	 /**
     * Increments the flow control service count threshold by 1 
     * @return int count 
     */
	@Override
	public int incrementCount() {
		// Pre-increment, so the first call in a window returns 1.
		return ++count;
	}
}
