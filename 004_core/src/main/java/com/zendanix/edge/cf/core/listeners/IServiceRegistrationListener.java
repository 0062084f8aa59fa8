package com.zendanix.edge.cf.core.listeners;

import com.zendanix.edge.cf.core.registry.ServiceHolder;
import com.zendanix.edge.cf.model.ExeContext;

/**
 * Service registration listener to get notified when service registration
 * requested.
 */
public interface IServiceRegistrationListener {
    /**
     * Notification about service registration requests.
     *
     * @param bundleSymbolicName
     *            symbolic name of registering bundle (red app)
     * @param actionCode
     *            service action code
     * @param serviceClass
     *            service implementation class
     * @param serviceInterface
     *            holder of the registered service
     * @param contextClass
     *            service execution context
     */
    void serviceRegistered(String bundleSymbolicName, String actionCode, String serviceClass,
            ServiceHolder serviceInterface, ExeContext contextClass);
}
