/*
 * Declares reading and appending of events held in a Vector of Object.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services.common;

import java.util.Vector;

public interface IMessageEvents {
    Vector<Object> getEvents();

    void addEvents(Vector<Object> eventList);
}
