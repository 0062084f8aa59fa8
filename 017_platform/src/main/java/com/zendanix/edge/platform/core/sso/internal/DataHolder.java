package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.cache.CacheDataHolder;

import java.util.Date;

/**
 * This class holds caching object value along with timestamp.
 * 
 * @param <T>
 *            Type of data object to cache
 */
public class DataHolder<T> implements CacheDataHolder<T> {

	protected T profileData;
	protected long timestamp;

	/**
	 * Leaves profileData null and timestamp 0, because init() is not called on this path.
	 */
	public DataHolder() {
	}

	public DataHolder(T cacheData) {
		this.profileData = cacheData;
		init();
	}

	/**
	 * Records creation time in epoch milliseconds.
	 */
	protected void init() {
		timestamp = new Date().getTime();
	}

	@Override
	public T getCacheData() {
		return profileData;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
