package com.zendanix.edge.cf.core;

import com.zendanix.edge.cf.core.registry.service.ISRWRuntime;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.core.token.service.AuthenticationTokenServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * A factory for creating SRWCommunication objects.
 */
public class SRWCommunicationFactory implements ServiceFactory {
	
	/** The factory. */
	private AuthenticationTokenServiceFactory factory;
	
	/** The runtime. */
	private ISRWRuntime runtime;
	
	/** The com storage. */
	private Map<String, SRWCommunication> comStorage = new HashMap<>();
	
	/**
	 * Instantiates a new SRW communication factory.
	 *
	 * @param factory the factory
	 * @param runtime the runtime
	 */
	SRWCommunicationFactory(AuthenticationTokenServiceFactory factory, ISRWRuntime runtime){
		this.factory = factory;
		this.runtime = runtime;
	}

	/**
	 * Gets the service.
	 *
	 * @param bundle the bundle
	 * @param registration the registration
	 * @return the service
	 * @see org.osgi.framework.ServiceFactory#getService(org.osgi.framework.Bundle, org.osgi.framework.ServiceRegistration)
	 */
	@Override
	synchronized public SRWCommunication getService(Bundle bundle, ServiceRegistration registration) {
		// Synchronized so that concurrent requests share one HashMap safely and get the same
		// instance. Instances are keyed by symbolic name, so bundles sharing a name share one
		// instance. Entries are never removed; ungetService does nothing.
		SRWCommunication communication = comStorage.get(bundle.getSymbolicName());

		if(communication == null) {
			// The auth service is obtained once, for the first bundle that asks under this
			// symbolic name.
			IAuthenticationTokenService authService = factory.getService(bundle, registration);
			communication = new SRWCommunication(runtime, authService, bundle);
			comStorage.put(bundle.getSymbolicName(), communication);
		}

		return communication;
	}

	/**
	 * Unget service.
	 *
	 * @param bundle the bundle
	 * @param registration the registration
	 * @param service the service
	 * @see org.osgi.framework.ServiceFactory#ungetService(org.osgi.framework.Bundle, org.osgi.framework.ServiceRegistration, java.lang.Object)
	 */
	@Override
	public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
	}
	
}
