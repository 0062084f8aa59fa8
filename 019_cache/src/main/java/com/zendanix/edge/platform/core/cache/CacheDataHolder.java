package com.zendanix.edge.platform.core.cache;

/**
 * The timestamp is compared with epoch-millisecond cutoffs; at or before the cutoff means expired.
 */
public interface CacheDataHolder <T>{
	/**
	 * Returns a timestamp from a moment of a cache data creating
	 */
	long getTimestamp();
	/**
	 * Returns data which have been stored in the cache
	 */
	T getCacheData();
}
