package com.zendanix.edge.platform.optional.instrumentation.domain.common.events;

import java.util.Map;

/**
 * 
 * Interface for a key value implied event
 * 
 */
public interface IKeyValueEvent {

    /**
     * This is the interface contract only. Handling of duplicate keys or null values is left to
     * each implementation.
     */
    public void put(String key, Object value);

    public void putAll(Map<String, Object> data);

}
