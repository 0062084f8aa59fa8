package com.zendanix.edge.cf.stats.data;

/**
 * Implemented by the ICountable interface the Stats and ActionThreshold Class 
 * to Count the number Contexts And Action Context for Flow Control 
 */
public interface ICountable {
     /**
      * Returns the max Threshold Limit before the Service Rejects the Service
      * @return int 
      */	
	public int getMaxThreshold();
	 /**
     * Returns the current Count 
     * @return int 
     */	
	public int getCount();
     /**
     * Increments the count for a Context
     * @return int 
     */	
	public int incrementCount();

}
