/*
 * Declares an event handler that takes an event type, a property map and a process flow id, with
 * an overload that also accepts an explicit ZonedDateTime timestamp.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;

import java.time.ZonedDateTime;
import java.util.Map;

public interface IBAInstrumenationEventHandler {
    void handleEvent(EventTypes eventType, Map<String, Object> eventProperties, String processFlowId);
    void handleEvent(EventTypes eventType, Map<String, Object> eventProperties, String processFlowId, ZonedDateTime timestamp);
}
