package com.zendanix.edge.cf.stats.data;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.model.IRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * StatsRequest class implements the IRequest interface 
 * deliverer for Stats service request messages.
 */
public class StatsRequest implements IRequest{
	/**
	 * Empty by default. The map constructor keeps the caller's map itself instead of this one.
	 */
	private Map<CombinedKey,Stats> stats = new HashMap<CombinedKey,Stats>();
	
    /**
     * Adds Stats that define rates over time to check 
     * @param key CombinedKey a node in the Service context of identify a name and id 
     * @param s Stats the counts and threshold for a named resource 
     *  @return the Stats previously stored under the key 
     */	
	public Stats addStats(CombinedKey key, Stats s) {
		
		// Returns null when the key had no Stats before.
		return stats.put(key, s);
	}
	
    /**
     * Constructs a empty Stats Map
     */		
	public StatsRequest(){
	
	}
	
    /**
     * Constructs an Stats Map
     * @param stats of type Map<CombinedKey,Stats> of time and counts  
     */		
	public StatsRequest(Map<CombinedKey,Stats> stats){			
		this.stats = stats;
		
	}
   /**
     * Gets Stats Map contents 
     * @return stats 
     */
	public Map<CombinedKey,Stats> getStats(){
		return stats;
	}
	 /**
     * Clone StatsRequest object
     * @return StatsRequest 
     */
	@Override
	public StatsRequest clone(){
		// The clone shares this request's map, so adding stats to one shows in the other.
		return new StatsRequest(stats);
	}

}
