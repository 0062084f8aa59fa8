package com.zendanix.edge.cf.stats;

import com.zendanix.edge.cf.common.service.CombinedKey;
import com.zendanix.edge.cf.stats.data.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The StatsRegistry class implements  
 * the Stats Registry Interface 
 */
public class StatsRegistry implements IStatsRegistry {
	
	/**
	 * One Stats per CombinedKey. Keys are matched by the CombinedKey equals and hashCode.
	 */
	private Map<CombinedKey,Stats> registry;
	
	/**
	 * Constructs the class 
	 */
	public StatsRegistry() {
		registry = new HashMap<CombinedKey,Stats>();
	}
	
	/* (non-Javadoc)
	 * @see com.zendanix.edge.cf.stats.IStatsRegistry
	 */		
	@Override
	public void add(CombinedKey id, Stats s) {
		// Replaces any Stats already stored under an equal key, so the old counts are dropped.
		registry.put(id, s);
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.cf.stats.IStatsRegistry
	 */	
	@Override
	public void delete(CombinedKey id) {
		registry.remove(id);
	}

	/* (non-Javadoc)
	 * @see com.zendanix.edge.cf.stats.IStatsRegistry
	 */		
	@Override
	public Stats find(CombinedKey id) {
		// Returns null for an unknown key. Callers treat that as "no stats configured".
		return registry.get(id);
	}

}
