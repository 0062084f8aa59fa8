/*
 * Gives each requesting OSGi bundle its own AuthenticationTokenService after waiting for framework
 * initialization. Each service is created once and cached in a static map. All of them share one
 * static RedAppTokenRegistry, so a red app id keeps a single token whichever bundle asks.
 */
package com.zendanix.edge.cf.core.token.service;

import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.token.IAuthenticationTokenService;
import com.zendanix.edge.cf.core.token.internal.RedAppTokenRegistry;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

/**
 * Factory able to provide an authentication token service for a given bundle.
 * One service instance is kept per bundle; all of them share one token registry.
 * @see com.zendanix.edge.cf.core.token.IAuthenticationTokenService
 */
public class AuthenticationTokenServiceFactory implements ServiceFactory {

	private static final Map<Bundle, IAuthenticationTokenService> SERVICES = new HashMap<Bundle, IAuthenticationTokenService>();
	private static final RedAppTokenRegistry RED_APP_TOKEN_REGISTRY = new RedAppTokenRegistry();
	
	/**
	 * Synchronized so that two concurrent requests from one bundle cannot each create and cache a
	 * separate service.
	 */
	@Override
	public synchronized IAuthenticationTokenService getService(Bundle bundle, ServiceRegistration registration) {
		waitForFrameworkInitialization();
		
		IAuthenticationTokenService tokenService = SERVICES.get(bundle);
		if (tokenService == null) {
			tokenService = new AuthenticationTokenService(bundle,RED_APP_TOKEN_REGISTRY);
			SERVICES.put(bundle, tokenService);
		}
		return tokenService;
	}

	/**
	 * Nothing is removed here, so the map keeps an entry for every bundle that has ever asked.
	 */
	public void ungetService(Bundle bundle, ServiceRegistration registration, Object service) {
	}

	protected void waitForFrameworkInitialization() {
		Activator.getDefault().waitForFrameworkInitialization();		
	}
}
