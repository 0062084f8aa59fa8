/*
 * Chooses which ProfileAuthenticator implementation handles string credentials for a sign-in. The
 * cookie flag picks between an extended implementation and an MFA implementation that wraps a
 * default one. Both share the given REST, config and logging services and the sign-in context.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl.DefaultAtkProfileAuthenticator;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl.ExtendedAtkProfileAuthenticator;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl.MfaProfileAuthenticator;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

public class ProfileAuthenticatorFactory {
    
    
	private final ILoggerService logger;

    public ProfileAuthenticatorFactory(ILoggerService logger) {
		this.logger = logger;
	}

	public ProfileAuthenticator<String> newInstance(IRestService restService, IConfigService configService, IBAInstrumenationEventHandler instrumentationHandler, IWorkStationIdService workStationIdService, boolean useCookieAuth, SignInContext ctx) {
        ProfileAuthenticator<String> authenticator = null;

        // Set before either branch, so the context is marked MFA whatever the flag says.
        ctx.setMfa(true);
        if(useCookieAuth){
            // Constructor argument orders differ between the three implementations, so check each
            // signature when changing these calls.
            authenticator = new ExtendedAtkProfileAuthenticator(restService, logger, ctx, configService);
        }else{
            // The wrapped default authenticator gets the same context and services, while the
            // workstation id service goes only to the outer one.
            authenticator = new MfaProfileAuthenticator(new DefaultAtkProfileAuthenticator(restService, ctx, logger, configService),  restService, logger, ctx, configService, workStationIdService);
        }

        return authenticator;
    }
}
