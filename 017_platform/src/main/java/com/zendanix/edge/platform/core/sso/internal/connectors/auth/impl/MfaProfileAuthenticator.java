/*
 * Gets an access token from a gateway token endpoint and passes it to a second authenticator,
 * which produces the user-attributes result. authenticate picks one of two requests. The first is
 * a client-credentials call with Basic credentials built from the user, pcc and password. The
 * second sends the stored MFA token with the OTP. The token response becomes an AuthContext for
 * atkAuthenticator, and a configured cookie, if present, is copied into the result headers.
 * Failures become an AuthResult parsed from the exception, or else an AuthException. The
 * SignInContext MFA token is shared state: it is set on MFA_REQUIRED, read to choose the path, and
 * cleared on fallback.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.rest.RestServiceRequest;
import com.zendanix.edge.platform.core.rest.RestServiceResponse;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthException;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthPath;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.MfaResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.ProfileAuthenticator;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * This is an implementation of the ProfileAuthenticator interface
 * that obtains a token from the auth token service and passes it
 * to the auth token authenticator.
 * <p>
 * Within this implementation the auth token is taken from the MFA provided token, 
 * if previously did MFA flow, or used to call second authorization service flow if gateway is accessed through 2sg.
 */
public class MfaProfileAuthenticator extends Abstract2SgProfileAuthenticator {
	/**
	 * Header read from the token response; its values are forwarded to atkAuthenticator as
	 * X-Mfa-Src-Ip.
	 */
	private static final String X_ORIGINATING_REQUESTOR_IP_HEADER = "X-Originating-Requestor-Ip";
	/**
	 * This key and the next are config keys whose values are appended, in this order, to the
	 * gateway URL to form the token endpoint.
	 */
	private static final String AUTH_TOKRN_SELECTOR_KEY = "auth.token.selector";
	private static final String AUTH_TOKEN_SERVICE_KEY = "auth.token.service";
	
	
	private static final String FIRST_MFA_REQUEST_BODY = "grant_type=client_credentials";
    /**
     * The first %s receives the OTP and the second the MFA token, in that order.
     */
    private static final String SECOND_MFA_REQUEST_BODY_FORMAT = "grant_type=http://vendor.example/oauth/grant-type/mfa-otp&otp=%s&mfa_token=%s";
	
	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
	private static final String DEFAULT_DOMAIN = "AA";
	/**
	 * For user "00123" and pcc "ABC" this yields "V1:123:ABC:AA", because leading zeros are
	 * stripped first.
	 */
	private static final String AUTH_FORMAT = "V1:%s:%s:" + DEFAULT_DOMAIN;

	/**
	 * Only this status maps an AuthException cause to NOT_AUTHORIZED; any other status becomes
	 * OTHER.
	 */
	private static final int HTTP_STATUS_FORBIDDEN = 403;

	/**
	 * Holds the user, pcc, OTP and MFA token, which this class both reads and writes.
	 */
	private SignInContext signInContext;
	private ProfileAuthenticator<String> atkAuthenticator;
	private IWorkStationIdService workStationIdService;

	/**
	 * Constructor.
	 * 
	 * @param atkAuthenticator
	 *            The ProfileAuthenticator that understands auth tokens.
	 * @param restService
	 *            The RestService.
	 * @param logger
	 *            The Logger service.
	 * @param signInContext
	 *            The SignInContext.
	 * @param configService
	 *            the config Service.
	 * @param workStationIdService
	 *            the workstation Id Service.
	 */
	public MfaProfileAuthenticator(ProfileAuthenticator<String> atkAuthenticator,
	        IRestService restService, ILoggerService logger, SignInContext signInContext,
	        IConfigService configService, IWorkStationIdService workStationIdService) {
		// The same SignInContext goes to the superclass and is also kept here, so MFA token
		// changes are visible to both.
		super(restService, logger, configService, signInContext);
		this.atkAuthenticator = atkAuthenticator;
		this.signInContext = signInContext;
		this.workStationIdService = workStationIdService;
	}

	/**
	 * Retrieves an auth token from the auth token service, using either the
	 * user's credentials or the stored MFA token with the OTP. Invokes the
	 * atkAuthenticator instance with the token.
	 * 
	 * @throws AuthException
	 *             if the service is unavailable or no auth result could be obtained
	 */
	@Override
	public AuthResult authenticate(AuthContext<String> authContext) throws AuthException {
		AuthResult authResult = null;
		RestServiceRequest request = null;
		AuthPath authPath = null;
		// Set when the stored MFA token was consumed or the server reported an MFA client error;
		// acted on only in finally, and only while the gateway is in fallback.
		boolean clearSignInContextMfa = false;
		try {
			String url = getAuthServiceUrl();
			logger.info("Calling auth token service: " + url);
			
			// With no pending MFA token the credentials request is sent; with one, the OTP step is
			// sent instead.
			if (signInContext.getMfaToken() == null) {
				authPath = AuthPath.PATH_2SG;
				// The auth object of the incoming context is used as the password.
				request = buildMfaRequest(url, createTokenCredentials(authContext.getAuthObject(), signInContext));
			} else {
				authPath = AuthPath.PATH_MFA;
				request = buildMfaRequestWithMfaToken(url);
				clearSignInContextMfa = true;
			}
            RestServiceResponse response = restService.call(request);

            // The response code of the result comes from the token call, but the response body
            // comes from atkAuthenticator.
            AuthResult userAttributesResponse = atkAuthenticator.authenticate(createAuthContextFromMfaResponse(response));
            
            Map<String, List<String>> responseHeaders = response.getResponseHeaders();
            
            String cookieName = getConfigProperty("wamCookie");
            // Reads from the JVM-wide default cookie store, not from the REST response.
            Optional<HttpCookie> wamCookie = readAuthCookie(cookieName);
            if (wamCookie.isPresent()) {
            	List<String> authCookies = getAuthCookies(wamCookie.get(), "SMSESSION");
            	addAuthCookieToRestService(restService, authCookies);

            	// The cookie-derived values are pushed both into the REST service and into the
            	// headers returned to the caller.
            	responseHeaders = updateAuthCookiesInHeaders(responseHeaders, authCookies);
            }
            
			authResult = AuthResult.builder().requestMethod(IRestService.HTTPMethod.POST.name())
					        .responseCode(response.getResponseCode())
					        .response(userAttributesResponse.getResponse())
					        .responseHeaders(responseHeaders)
					        .mfaResult(MfaResult.OK)
					        .authPath(authPath)
					        .build();			
		} catch (RestException e) {
			// A 503 skips JSON parsing and is rethrown at once; the finally block still runs
			// first.
			if (e.getStatusCode() == 503) {
				throw new AuthException(e.getCause());
			}
			
			// A client error keeps the parsed result and marks the token for clearing. A server
			// error drops the result, which leads to the AuthException below.
			authResult = parseMfaJsonExceptionResponse(e);
			if (authResult != null) {
				MfaResult mfaResult = authResult.getMfaResult();
				if (mfaResult.isMfaClientError()) {
					clearSignInContextMfa = true;
				} else if (mfaResult.isMfaServerError()) {
					authResult = null;
					logger.info("Rest exception when sending request to MFA or userAttributes service, mfaResult denoting server error: " + mfaResult, e);
				}
			}
		} catch (AuthException e) {
			// Reached when atkAuthenticator fails. A 403 cause is kept as NOT_AUTHORIZED, while
			// OTHER is discarded.
			authResult = parse2SgExceptionResponse(e);
			if (authResult != null) {
				MfaResult mfaResult = authResult.getMfaResult();
				if (mfaResult == MfaResult.OTHER) {
					authResult = null;
					logger.info("Exception when sending request to userAttributes service, " + mfaResult, e);
				}
			}
		} catch (Exception e) {
			// Covers a missing config key, a bad token body and cookie failures; authResult stays
			// null here, so the method throws below.
			logger.warning("General exception when sending request to MFA or userAttributes service.", e);
		} finally {
			if (getGatewayUrlProvider().isFallback() && clearSignInContextMfa) {
				//clear the mfa token when falling back to 2sg.
				signInContext.setMfaToken(null);
			}
		}

		// Null means a server-side MFA error, an OTHER failure, an unparseable error body or a
		// general exception.
		if (authResult == null) {
			throw new AuthException(new Exception("AuthException"));
		}
		
		return authResult;
	}
	
	/**
	 * Treats the exception message as a JSON body. For
	 * {"error":..,"error_code":"MFA_REQUIRED","mfa_token":"t"} it stores "t", sets PATH_MFA and
	 * maps the code through MfaResult.get. A null message, a missing field or invalid JSON returns
	 * null. An MFA_REQUIRED body without mfa_token throws in getString, so it also returns null.
	 */
	protected AuthResult parseMfaJsonExceptionResponse(RestException e) {
		AuthResult authResult = null;
		try {
			if (e.getMessage() == null) {
			    logger.warning("RestException's message is null.");
			} else {
			    JSONObject json = new JSONObject(e.getMessage());
			    if (json.has("error")) {
			        if (json.has("error_code")) {
			        	String errorCode = json.getString("error_code");
			        	logger.info("Mfa error code: " + errorCode);
			        	AuthPath authPath = AuthPath.PATH_2SG;
			        	
			        	// Storing the token makes the next authenticate call take the OTP path.
			        	if ("MFA_REQUIRED".equals(errorCode)) {
			            	String mfaToken = json.getString("mfa_token");
			            	signInContext.setMfaToken(mfaToken);
			            }
			        	
			        	// Codes without the MFA_ prefix keep PATH_2SG.
			        	if (errorCode != null && errorCode.startsWith("MFA_")) {
			        		authPath = AuthPath.PATH_MFA;
			        	}
			        	
                        authResult = AuthResult.builder().requestMethod(IRestService.HTTPMethod.POST.name())
                                .responseCode(e.getStatusCode())
                                .response(e.getMessage())
                                .responseHeaders(e.getRespHeaders())
                                .mfaResult(MfaResult.get(errorCode))
                                .authPath(authPath)
                                .build();		
			        } else {
				        logger.warning("RestException's json message without 'error_code' field.");
			        }
			    } else {
				        logger.warning("RestException's json message without 'error' field.");
			    }
			}
		} catch (JSONException je) {
			   logger.warning("Unable to parse json response from auth token service. Using fallabck authenticator.", je);
		}
		
		return authResult;
	}
	
	/**
	 * Returns null unless the cause is a RestException; otherwise it builds a PATH_2SG result from
	 * that cause's status, message and headers.
	 */
	private AuthResult parse2SgExceptionResponse(AuthException e) {
		AuthResult authResult = null;
		if (e.getCause() != null && e.getCause() instanceof RestException) {
			RestException re = (RestException) e.getCause();
			logger.info("The status code of exception response is: " + re.getStatusCode());
			MfaResult mfaResult = MfaResult.OTHER;
			if (re.getStatusCode() == HTTP_STATUS_FORBIDDEN) {
				mfaResult = MfaResult.NOT_AUTHORIZED;
			}
			
			authResult = AuthResult.builder().requestMethod(IRestService.HTTPMethod.POST.name())
					.responseCode(re.getStatusCode())
					.response(re.getMessage())
					.responseHeaders(re.getRespHeaders())
					.mfaResult(mfaResult)
					.authPath(AuthPath.PATH_2SG)
					.build();			
		} else {
			logger.warning("The cause of exception is not RestException'.");
		}
		
		return authResult;
	}

	/**
	 * A null body or a missing access_token ends in a plain Exception wrapping the JSONException,
	 * which authenticate handles in its general catch.
	 */
	protected String readTokenFromMfaResponse(String responseBody) throws Exception {
		String token = null;
		try {
		    if (responseBody == null) {
		        String message = "JSON response body is null.";
			    logger.warning(message);
		        throw new JSONException(message);
		    }
		    
		    JSONObject json = new JSONObject(responseBody);
		    token = json.getString("access_token");
		} catch (JSONException e) {
			logger.warning("JSONException when obtaining access_token.", e);
			throw new Exception(e);
		}

		return token;
	}

	/**
	 * Each part is Base64-encoded on its own, then "clientId:password" is encoded again, giving a
	 * doubly encoded Basic token. The user and password must be non-null.
	 */
	protected String createTokenCredentials(String password, SignInContext signInContext) {
		String clientId = String.format(AUTH_FORMAT, removeLeadingZerosFromUserId(signInContext.getUser()),
				signInContext.getPcc());
		String encodedClientId = encode(clientId.getBytes());
		String encodedPassword = encode(password.getBytes());
		return encode((encodedClientId + ":" + encodedPassword).getBytes());
	}

	protected String removeLeadingZerosFromUserId(String user) {
		// The lookahead keeps at least one character: "0042" becomes "42", while "000" becomes "0"
		// rather than empty.
		return user.replaceFirst("^0+(?!$)", ""); // remove leading zeros from
													// aaa user
	}

	private String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Redirects are disabled so that gateway redirects reach the caller as responses instead of
	 * being followed.
	 */
	protected RestServiceRequest buildMfaRequest(String url, String token) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("Authorization", "Basic " + token);
		addIdHeaders(requestParams);

		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, IRestService.HTTPMethod.POST)
				.contentType(CONTENT_TYPE).requestParameters(requestParams).content(FIRST_MFA_REQUEST_BODY).followRedirects(false).buildRequest();
		return request;
	}

	/**
	 * Sends no Authorization header; the OTP and MFA token in the form body are the only
	 * credentials.
	 */
	protected RestServiceRequest buildMfaRequestWithMfaToken(String url) {
		Map<String, String> requestParams = new HashMap<String, String>();
        addIdHeaders(requestParams);

		RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, IRestService.HTTPMethod.POST)
				.contentType(CONTENT_TYPE).requestParameters(requestParams)
				.content(String.format(SECOND_MFA_REQUEST_BODY_FORMAT, signInContext.getOtp(), signInContext.getMfaToken()))
				.followRedirects(false).buildRequest();
		return request;
	}
	
	/**
	 * The parts are joined with no separator, so any slashes must already be in the config values;
	 * a missing key surfaces as a general failure in authenticate.
	 */
	private String getAuthServiceUrl() throws ConfigKeyNotFoundException {
		String gatewayUrl = getGatewayUrlProvider().getGatewayUrl();
		
		return gatewayUrl + getConfigProperty(AUTH_TOKRN_SELECTOR_KEY) + getConfigProperty(AUTH_TOKEN_SERVICE_KEY);
	}
	
	private Optional<HttpCookie> readAuthCookie(String cookieName) {
		Optional<HttpCookie> wamCookie = Optional.empty();
		
		// Assumes the default handler is a CookieManager; a null handler gives an empty result.
		CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        if (cookieManager != null && cookieManager.getCookieStore() != null) {
            // Takes the first cookie whose name matches exactly; the match is case-sensitive.
            wamCookie = cookieManager.getCookieStore().getCookies().stream().filter(c -> (c.getName().equals(cookieName))).findFirst();
        } 
        
        return wamCookie; 
	}
	
	/**
	 * The source IP is added only when the header is present, and the workstation id only when
	 * available. A workstation IOException is logged and skipped, not propagated.
	 */
	private AuthContext<String> createAuthContextFromMfaResponse(RestServiceResponse response) throws Exception {
		Map<String, String> params = new HashMap<>();
		
		String srcIp = getSrcIpFromMfaResponse(response);
		if (!srcIp.isEmpty()) {
			params.put("X-Mfa-Src-Ip", srcIp);
		}
		
		try {
			Optional<String> workstationId = workStationIdService.getWorkstationId();
			if (workstationId.isPresent()) {
				params.put("Workstation-ID", workstationId.get());
			}				
		} catch (IOException e) {
			logger.warning("Error while trying to get workstationId");
		}
		
		return new AuthContext<String>(readTokenFromMfaResponse(response.getResponseBody()), params);
	}
	
	private String getSrcIpFromMfaResponse(RestServiceResponse response) {
		List<String> ips = response.getResponseHeaders().get(X_ORIGINATING_REQUESTOR_IP_HEADER);
		return ips != null && !ips.isEmpty() ? String.join(",", ips) : "";
	}
}
