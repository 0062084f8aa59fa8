/*
 * Pairs a list of event objects with a JSON string, both set once in the constructor and returned
 * unchanged. The list is stored and returned as the same reference, so changes made through it by
 * any holder are visible to the others.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import java.util.List;

public class InstrumentationMessage {

    private final List<Object> events;
    private final String eventsJson;
    
    public InstrumentationMessage(final List<Object> events, final String eventsJson) {
        this.events = events;
        this.eventsJson = eventsJson;
    }
    
    public List<Object> getEvents() {
        return events;
    }
    
    public String getEventsJson() {
        return eventsJson;
    }
}
