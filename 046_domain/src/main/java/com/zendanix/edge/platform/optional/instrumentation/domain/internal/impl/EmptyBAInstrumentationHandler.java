/*
 * Implements the event handler contract by doing nothing: both overloads ignore the event type,
 * parameters, source and time they receive. It can be supplied wherever a handler is required but
 * no events should be recorded.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;

import java.time.ZonedDateTime;
import java.util.Map;

public class EmptyBAInstrumentationHandler implements IBAInstrumenationEventHandler {

    public EmptyBAInstrumentationHandler() {
    }

    @Override
    public void handleEvent(EventTypes eventType, Map<String, Object> parameters, String source) {

    }

    @Override
    public void handleEvent(EventTypes eventType, Map<String, Object> parameters, String source,
            ZonedDateTime eventTime) {

    }

}
