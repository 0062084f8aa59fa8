/*
 * Declares a cache of untyped event objects, along with read access to session values, a
 * final-message flag and a maximum size.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl.InstrumentationMessage;

import java.util.List;

public interface IBAInstrumentationCache {

    List<Object> getCache();

    /**
     * Returns the cache contents as a List of Object after the event is added.
     */
    List<Object> saveCache(Object event);

    void cleanup();

    InstrumentationMessage getInstrumentationMessageAndClearCache();

    /**
     * Takes events that could not be sent, using the same List of Object element type as the
     * cache.
     */
    void addEventsFailedToBeSent(List<Object> eventList);

    String getAtk();

    String getEpr();

    String getPcc();

    String getLockid();

    String getAthId();

    String getLnIaTa();

    String getWorkstationId();

    void setFinalMessageFlag(boolean flag);

    boolean isFinalMessageFlag();

    boolean isEprUsageTrackingEnabled();

    int getCacheMaxSize();
}
