package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.element.Event;
import com.zendanix.edge.cf.model.element.ServiceContext;

/**
 * The event client used to communicate with the try service or distribute events
 *
 *@see ISRWRuntime
 */
public interface ISRWCommunication {
    /**
     * The implementation of this method uses the {@link com.zendanix.edge.cf.model.IServiceDescriptor} associated
     * with the {@link ServiceContext} to lookup the target service and process the {@link ServiceContext}
     * @param args the service context object used to communicate to try
     */
    public void process (ServiceContext args);
    /**
     * sends event to this event client or distributes it with the {@link ISRWRuntime} based on the implementation
     * of {@link ISRWRuntime#postEvent(com.zendanix.edge.cf.model.IEvent)}
     * @param event the event object to be distributed
     */
    public void process (Event event);
}
