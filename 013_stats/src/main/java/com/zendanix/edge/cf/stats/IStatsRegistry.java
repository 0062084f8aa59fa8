package com.zendanix.edge.cf.stats;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.stats.data.Stats;

/**
 * The Stats Registry keeps the map of counts to use in Stats Service and Flow Control Service 
 *
 */
public interface IStatsRegistry {
	/**
	 * Add an entry to the registry
	 * @param id CombinedKey that identifies the entry
	 * @param s Stats object to add
	 */	
	public void add(CombinedKey id, Stats s);
	
	/**
	 * Delete an entry from the registry
	 * @param id CombinedKey that identifies the entry
	 */	
	public void delete(CombinedKey id);
	
	/**
	 * Find an entry in the registry
	 * @param id CombinedKey that identifies the entry
	 */	
	public Stats find(CombinedKey id);
}
