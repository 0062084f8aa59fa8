package com.zendanix.edge.cf.core.token.service;

import com.zendanix.edge.cf.common.service.ServiceContextBuilder;
import com.zendanix.edge.cf.core.Activator;
import com.zendanix.edge.cf.core.Messages;
import com.zendanix.edge.cf.core.registry.IRegisteringService;
import com.zendanix.edge.cf.core.registry.ServiceRegistry;
import com.zendanix.edge.cf.core.registry.data.CFBundle;
import com.zendanix.edge.cf.core.registry.data.RedApp;
import com.zendanix.edge.cf.core.token.internal.IExtendedAuthenticationTokenService;
import com.zendanix.edge.cf.core.token.internal.RedAppTokenRegistry;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.element.ServiceContext;
import com.zendanix.edge.cf.security.authentication.data.AuthenticationDataRequest;
import com.zendanix.edge.cf.security.authentication.external.Service;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.UUID;

import org.osgi.framework.Bundle;

/**
 * Provides an access to token that binds user authentication with a target service.
 * Refer to {@link IAuthenticationTokenService} for more details.
 *
 * It is supposed that an instance of this class is bound to certain bundle.
 *
 */
public class AuthenticationTokenService implements IExtendedAuthenticationTokenService {
	private Bundle bundle;
	private RedAppTokenRegistry redAppTokenRegistry;
	private static final String CONFIG_FILE = "/redapp.xml";


	/**
	 * The constructor defines bundle to be used to extract a red app id and generate a token.
	 * @param bundle - the bundle that contains resource /redapp.xml that provides red app id used as part of the token.
	 * @param redAppTokenRegistry - singleton map that helps to keep generated tokens unique and associated with red app id.
	 */
	public AuthenticationTokenService(Bundle bundle, RedAppTokenRegistry redAppTokenRegistry) {
		this.bundle = bundle;
		this.redAppTokenRegistry = redAppTokenRegistry;
	}

	@Override
	public synchronized String getToken() {
		String token = null;
		// Throws IllegalStateException when the bundle does not resolve to a red app.
		String redAppId = getRedAppId(bundle);
		if (redAppId != null) {
			// Tokens are cached per red app id in the shared registry, so every bundle of the same
			// red app gets the same token.
			synchronized (redAppTokenRegistry) {
				token = redAppTokenRegistry.getToken(redAppId);
				if (token == null) {
					// Generated and stored only once per red app id. Later calls reuse the registered
					// token.
					token = generateToken(redAppId);
					redAppTokenRegistry.registerToken(redAppId, token);
				}
			}

		} else {
			String message = Messages.bind(Messages.problem_reading_id, bundle.getSymbolicName());
			getLogger().warning(message);
		}

		return token;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String getTokenByRedAppId(String redAppId) {
        String token = null;
        // Same caching as getToken, but keyed directly by the given id with no bundle lookup.
        synchronized (redAppTokenRegistry) {
            token = redAppTokenRegistry.getToken(redAppId);
            if (token == null) {
                token = generateToken(redAppId);
                redAppTokenRegistry.registerToken(redAppId, token);
            }
        }

        return token;
    }


	/**
	 * generates a token presenting user task authentication.
	 *  
	 * @param redAppId - used as part of the token.
	 * @return a generated token (uniquely identifying user session)
	 */
	protected String generateToken(String redAppId) {
		String token = null;
		// A random UUID. It is stored in authentication storage under the red app id before being
		// returned.
		token = UUID.randomUUID().toString();
		// store to authentication storage
		AuthenticationDataRequest request = new AuthenticationDataRequest(redAppId, token);
		String serviceName = Service.AUTHENTICATION_DATA.getName();
		// The authentication data service is looked up by name with an empty second argument. The
		// token is returned only after this service has processed the request.
		IService service = getServiceRegistry().get(serviceName, "").getService();
		ServiceContext sc = ServiceContextBuilder.create().withRequest(request).build();
		service.process(sc);

		return token;
	}

	protected String getRedAppId(Bundle bundle) {
		// All three must hold: the bundle contains /redapp.xml, it is registered as a CF bundle,
		// and that bundle has a red app.
		if (bundle.getEntry(CONFIG_FILE) != null) {
			CFBundle cfBundle = getRegistrationService().getCFBundle(bundle.getSymbolicName());
			if (cfBundle != null) {
				RedApp redApp = cfBundle.getRedApp();
				if (redApp != null) {
					return redApp.getId();
				}
			}
		}
		throw new IllegalStateException("this is not a red app: " + bundle.getSymbolicName());
	}

	protected ServiceRegistry getServiceRegistry() {
		return Activator.getDefault().getServiceRegistry();
	}

	protected ILoggerService getLogger() {
		return (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
	}
	
	protected IRegisteringService getRegistrationService () {
		return (IRegisteringService)Activator.getDefault().getServiceReference(IRegisteringService.class);
	}

}
