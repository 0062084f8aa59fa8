package com.zendanix.edge.platform.core.rest.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * This is a thread-safe cache limited to a maximum size.
 */
public final class SizeLimitedCache<K,V> {

	//maximum size of our cache
	private int maxSize;

	//cache data structure
	private HashMap<K,V> cache;

	//this data structure is needed to guarantee FIFO semantics.
	private List<K> keys;

	public SizeLimitedCache(int maxSize) {
		this.maxSize = maxSize;
		this.cache = new HashMap<K, V>(maxSize);
		this.keys = new ArrayList<K>(maxSize);
	}

	//Method to read the value from the cache
	public V readValueByKey(K key) {
		//synchronize thread access to the cache
		synchronized (cache) {
			return cache.get(key);
		}
	}

	//Method to store the key value in cache
	public void saveKeyValue(K key, V value) {
		//synchronize thread access to the cache
		synchronized (cache) {
			//an existing key only gets its value replaced
			if (cache.containsKey(key)) {
				// A replaced value keeps its key's original place in the eviction order.
				cache.put(key, value);
				return;
			}
			// Eviction happens only when a new key is inserted. The earliest inserted key goes
			// first, whatever its reads.
			if (cache.size() >= maxSize) {
				//The First In the List is the first to go.
				K removedKey = keys.remove(0);
				cache.remove(removedKey);
			}
			//store values in the collections
			keys.add(key);
			cache.put(key, value);
		}
	}
}
