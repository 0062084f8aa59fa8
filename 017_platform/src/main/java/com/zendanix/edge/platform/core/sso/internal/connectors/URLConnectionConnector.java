/*
 * Authenticates a user against the SSO gateway over the shared REST service and reports the
 * outcome as a sign-in status. The public entry points lock the REST service, then run
 * authenticateProfileWithFallback. That method calls authenticateProfile and, on a connection
 * problem, enables the gateway fallback and tries once more. authenticateProfile builds an
 * authenticator, maps its result or exception to a status, and passes that status to the
 * instrumentation code. The instrumentation code emits auth events and carries the auth path
 * between sign-ins through a JVM system property.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.prefs.EdgeMode;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.IConnector;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthException;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthPath;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResultHandler;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.ProfileAuthenticator;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.ProfileAuthenticatorFactory;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogMode;
import com.zendanix.edge.platform.optional.instrumentation.domain.common.events.EventTypes;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumenationEventHandler;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

import java.net.UnknownHostException;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.Platform;

public class URLConnectionConnector implements IConnector {
    /**
     * System property that carries the auth method name from one successful sign-in to the next
     * within the JVM.
     */
    private static final String SYS_PROPERTY_AUTH_PATH_NAME = "instr.auth.path";

    public static final String SM_COOKIE = "SMCHALLENGE=YES; path=/; domain=.gateway.example";
    /**
     * Header that forwards the sign-in context's source IP; it is added only when that IP is
     * non-null.
     */
    private static final String X_MFA_SRC_IP_HEADER = "X-Mfa-Src-Ip";

    private final IRestService restService;
    private final IConfigService configService;
    private final IWorkStationIdService workStationIdService;
    private final IBAInstrumenationEventHandler instrumentationHandler;
    private final ProfileAuthenticatorFactory authenticatorFactory;
    private final ILoggerService logger;

    /**
     * Constructor for URL based version of the profile service connector
     * 
     * @param restService
     *            {@link IRestService} instance
     * @param configService
     *            {@link IConfigService} instance
     * @param workStationIdService
     *            {@link IWorkStationIdService} instance
     * @param instrumentationHandler
     *            {@link IBAInstrumenationEventHandler} instance
     * @param authenticatorFactory
     *            {@link ProfileAuthenticatorFactory} instance
     * @param logger
     *            {@link ILoggerService} instance
     */
    public URLConnectionConnector(final IRestService restService, final IConfigService configService, final IWorkStationIdService workStationIdService,
            final IBAInstrumenationEventHandler instrumentationHandler, final ProfileAuthenticatorFactory authenticatorFactory, final ILoggerService logger) {
        this.restService = restService;
        this.configService = configService;
        this.workStationIdService = workStationIdService;
        this.instrumentationHandler = instrumentationHandler;
        this.logger  = logger;
        this.authenticatorFactory = authenticatorFactory;
    }

    /**
     * Cookies are forgotten before the attempt so earlier session cookies are not sent. They are
     * restored afterwards while the lock is still held, so no other locked caller sees the cleared
     * state.
     */
    @Override
    public IProfileService.SignInResult authenticate(SignInContext signInContext, char[] password) {
        IProfileService.SignInResult result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.WRONG_PASSWORD);

        synchronized (restService) {
            restService.forgetCookies();

            result = authenticateProfileWithFallback(signInContext, password, 0, false);

            restService.restoreCookies();
        }

        return result;
    }

    /**
     * Only a CONNECTION_PROBLEMS result flags the fallback and makes a second attempt, whose
     * result is returned whatever it is. Both attempts start with a retry count of zero. Because
     * of the inner retry, a run of server errors can cost four requests: the first try, its retry,
     * the fallback try and its retry.
     */
    private IProfileService.SignInResult authenticateProfileWithFallback(final SignInContext signInContext, final char[] password, int tryCounter, boolean useTokenAuth) {
        IProfileService.SignInResult result = authenticateProfile(signInContext, password, 0, useTokenAuth);

        if(result.getSignInStatus() == IProfileService.SIGN_IN_ENUM.CONNECTION_PROBLEMS) {
            logger.warning("Connection problem when authenticating profile, using fallback url");

            GatewayUrlProvider gatewayUrlProvider = new GatewayUrlProvider(configService, logger);
            gatewayUrlProvider.enableFallback();

            result = authenticateProfile(signInContext, password, 0, useTokenAuth);
        }

        return result;
    }

    private IProfileService.SignInResult authenticateProfile(final SignInContext signInContext, final char[] password, int tryCounter, boolean useTokenAuth) {
        
        // Proxy settings are loaded only when none are set yet, so settings already in place are
        // kept.
        updateProxySettings(restService);

        try {
            // A new authenticator is built for every attempt, including retries and the fallback
            // attempt.
            ProfileAuthenticator<String> authenticator = authenticatorFactory.newInstance(restService, configService, instrumentationHandler, workStationIdService,
                    useTokenAuth, signInContext);

            String srcip = signInContext.getSrcIp();
            Map<String, String> params = new HashMap<>();

            if (srcip != null)
                params.put(X_MFA_SRC_IP_HEADER, srcip);

            // The credential is the context's token for token sign-in; otherwise it is the
            // password turned into a String.
            AuthResult authResult = authenticator.authenticate(new AuthContext<>(useTokenAuth ? signInContext.getToken() : String.valueOf(password), params));
            logger.fine("AuthResult: " + authResult);

            IProfileService.SignInResult result = new AuthResultHandler(logger).handle(authResult);
            // The flag passed is true for token sign-in or any non-OK status, and false only for a
            // successful password sign-in.
            if (EdgeMode.isSingleExe()) {
                logger.fine("Storing proxy password for single exe mode");
                restService.manageStoreProxyPassword(useTokenAuth || result.getSignInStatus() != IProfileService.SIGN_IN_ENUM.OK);
            }

            createAndCommitInstrumentationEventIfUserIsLoggedIn(authResult, result.getSignInStatus());

            return result;
        } catch (AuthException ex) {
            // The mapped failure still gets an instrumentation event, built from an empty
            // AuthResult so the reported auth path is empty. A retried attempt records its own
            // event as well.
            final IProfileService.SignInResult signInResult = handleAuthenticationException(signInContext, password, restService, ex, tryCounter, useTokenAuth);
            createAndCommitInstrumentationEventIfUserIsLoggedIn(AuthResult.builder().build(), signInResult.getSignInStatus());
            return signInResult;
        }
    }

    /**
     * OK records AUTHENTICATION_COMPLETE and picks up any auth path left by an earlier sign-in;
     * any other status records AUTHENTICATION_FAILURE. In the launcher the method returns after
     * the OK bookkeeping, so the launcher emits only LOGIN_COMPLETED and never these auth events.
     */
    void createAndCommitInstrumentationEventIfUserIsLoggedIn(final AuthResult authResult, final IProfileService.SIGN_IN_ENUM signInEnum) {
    	final Map<String, Object> instrumentationEventParams = new HashMap<>();
    	final EventTypes eventType;
        Optional<String> defaultProfileAuthPathOptional = Optional.empty();

        if (IProfileService.SIGN_IN_ENUM.OK.equals(signInEnum)) {
    		eventType = EventTypes.AUTHENTICATION_COMPLETE;
            defaultProfileAuthPathOptional = saveAndRetrieveAuthPathSystemProperty(authResult);
            sendLoginCompletedInstrumentationEventIfInLauncher();
    	} else {
    		eventType = EventTypes.AUTHENTICATION_FAILURE;
    	}

    	if (isLauncher()) {
    	    return;
        }

        // Missing values are sent as empty strings rather than left out. defaultProfileAuthPath is
        // added only when an earlier sign-in stored one.
        instrumentationEventParams.put("authPath", Optional.ofNullable(authResult.getAuthPath()).map(AuthPath::getAuthMethodName).orElse(""));
        instrumentationEventParams.put("authResult", Optional.ofNullable(signInEnum).map(Enum::name).orElse(""));
        defaultProfileAuthPathOptional.ifPresent(defaultProfileAuthPath -> instrumentationEventParams.put("defaultProfileAuthPath", defaultProfileAuthPath));
        instrumentationHandler.handleEvent(eventType, instrumentationEventParams, null);
    }


    boolean isLauncher() {
        // The process counts as the launcher when the platform location path contains the default
        // profile name. A null location means it is not the launcher.
        if (Platform.getLocation() != null && Platform.getLocation().toString().contains("DefaultProfile.profile")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Successive successful sign-ins alternate. When the property is unset, this stores the
     * current auth method name and returns empty; when it is set, this returns the stored value
     * and clears the property. For example, a first sign-in stores its method name, and the next
     * successful sign-in in the same JVM reports that name as defaultProfileAuthPath and leaves
     * the property unset.
     */
    Optional<String> saveAndRetrieveAuthPathSystemProperty(final AuthResult authResult) {
        Optional<String> defaultProfileAuthPathOptional = Optional.empty();

        final String defaultProfileAuthPath = System.getProperty(SYS_PROPERTY_AUTH_PATH_NAME);

        if (defaultProfileAuthPath == null) {
            System.setProperty(SYS_PROPERTY_AUTH_PATH_NAME, Optional.ofNullable(authResult.getAuthPath()).map(AuthPath::getAuthMethodName).orElse(""));
        } else {
            defaultProfileAuthPathOptional = Optional.of(defaultProfileAuthPath);
            System.clearProperty(SYS_PROPERTY_AUTH_PATH_NAME);
        }

        return defaultProfileAuthPathOptional;
    }

    private void updateProxySettings(IRestService rest) {
        if (rest.getProxySettings().size() == 0) {
            rest.updateProxySettings(rest.readProxySettings());
        }
    }

    private IProfileService.SignInResult handleAuthenticationException(final SignInContext signInContext, final char[] password, IRestService rest, AuthException authException, int tryCounter, boolean useTokenAuth) {
        final Throwable cause = authException.getCause();
        // Only a RestException whose own cause is not an UnknownHostException is mapped by status
        // code. Any other cause, including an unknown host, becomes CONNECTION_PROBLEMS without a
        // retry.
        if (cause instanceof RestException && !(cause.getCause() instanceof UnknownHostException)) {
            final RestException restException = (RestException) cause;
            final int statusCode = restException.getStatusCode();
            final String message = restException.getMessage().toLowerCase();

            // A 403 is split by its lower-cased message. Desktop-blocked and not-authorized
            // responses also drop the cookies, while any other 403 is treated like a 401 as a
            // wrong password.
            if ((statusCode == 403) && (message.contains("desktop application"))) {
                logger.warning("Received exception from REST service with DESKTOP_BLOCKED status", restException);
                rest.forgetCookies();
                return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.DESKTOP_BLOCKED);
            } else if ((statusCode == 403) && (message.contains("not authorized") || message.contains("not_authorized") || message.contains("User is not authorized"))) {
                logger.warning("Received exception from REST service with NOT_AUTHORIZED status", restException);
                rest.forgetCookies();
                return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.NOT_AUTHORIZED);
            } else if (statusCode == 401 || statusCode == 403) {
                logger.warning("Received exception from REST service with WRONG_PASSWORD status", restException);
                return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.WRONG_PASSWORD);
            } else if (statusCode == 407) {
                logger.warning("Received exception from REST service with PROXY_AUTHORIZATION_NEEDED status", restException);
                return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.PROXY_AUTHORIZATION_NEEDED);
            } else {
                logger.severe("Received general exception from REST service", restException);
                // Any other status gets one retry unless the dialog is in confirm mode. A first
                // failure with count 0 retries with count 1; a second failure returns
                // CONNECTION_PROBLEMS, which then triggers the fallback attempt.
                if (signInContext.getSignInDialogMode() != SignInDialogMode.CONFIRM_MODE && tryCounter < 1) {
                    logger.fine("Retrying auth");
                    tryCounter++;
                    return authenticateProfile(signInContext, password, tryCounter, useTokenAuth);
                } else {
                    logger.fine("Sign in - CONNECTION_PROBLEMS");
                    return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.CONNECTION_PROBLEMS);
                }
            }
        } else {
            logger.fine("Sign in exception: " + authException.getMessage(), authException);
            return new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.CONNECTION_PROBLEMS);
        }
    }

    /**
     * Signs in with the context's token and an empty password, using the current cookies as they
     * are.
     */
    @Override
    public IProfileService.SignInResult authenticateWithCookie(SignInContext signInContext) {
        IProfileService.SignInResult result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.WRONG_PASSWORD);

        synchronized (restService) {
            result = authenticateProfileWithFallback(signInContext, new char[0], 0, true);
        }

        return result;
    }

    /**
     * Password sign-in like authenticate, except that the REST cookies are neither cleared nor
     * restored.
     */
    @Override
    public IProfileService.SignInResult signIn(SignInContext signInContext, char[] password) {
        IProfileService.SignInResult result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.WRONG_PASSWORD);

        synchronized (restService) {
            result = authenticateProfileWithFallback(signInContext, password, 0, false);
        }

        return result;
    }

    /**
     * Clears the REST cookies and always reports OK; the profile service argument is not used.
     */
    @Override
    public IProfileService.SIGN_OUT_ENUM signOut(IProfileService profileService) {
        restService.forgetCookies();
        return IProfileService.SIGN_OUT_ENUM.OK;
    }

    /**
     * Only in the launcher, this emits LOGIN_COMPLETED with no parameters, the class name as
     * source and the current time.
     */
    private void sendLoginCompletedInstrumentationEventIfInLauncher() {
        if (isLauncher()) {
            instrumentationHandler.handleEvent(EventTypes.LOGIN_COMPLETED, new HashMap<>(), URLConnectionConnector.class.getName(), ZonedDateTime.now());
        }
    }

    /**
     * Fetches the metrics service from Activator's default instance on each call.
     */
    protected IMetricsDataService getMetricDataService() {
        return Activator.getDefault().getMetricsDataService();
    }
}
