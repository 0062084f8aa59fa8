package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.SRWRuntimeException;

/**
 * the try-service runtime interface
 *
 */
public interface ISRWRuntime {
    /**
     * invokes the registered services
     *
     * @param serviceContext
     *            the {@link IServiceContext} object
     * @throws SRWRuntimeException
     *             an exception of a type of <code>SabreCommunicationError</code>
     */
    void process(IServiceContext serviceContext) throws SRWRuntimeException;

    /**
     * parses JSON as an {@link IServiceDescriptor} object, which describes a
     * target service, and an {@link IRequest} object containing the service
     * input.
     * 
     * <p>
     * Relates to the <code>IService</code>
     * <code>public void process(IServiceContext serviceContext)</code> method.
     * 
     * <p>
     * Gateway to a client's access to the try-service framework.
     * 
     * @param input
     *            a JSON-format string representing an object of
     *            {@link ServiceContext} type
     * @return a JSON-format string representing an object of
     *         {@link ServiceContext} type
     */
    String processJSON(String input);

    /**
     * used to invoke all registered event listeners responsible for
     * handling this event
     *
     * @param event
     *            an event object
     * @throws SRWRuntimeException
     *             an exception of a type of <code>SabreCommunicationError</code>
     */
    void postEvent(IEvent event) throws SRWRuntimeException;

    /**
     * used to invoke all registered event listeners responsible for
     * handling this event. Represents event as a JSON string. In case matching
     * listeners expect an event object to be different than {@link Event},
     * then framework attempts to transform json string into target object using
     * defined {@link Marshaller} object.
     *
     * @param inputEvent
     *            an event object represented as JSON string
     */
    void postJSONEvent(String inputEvent);
}
