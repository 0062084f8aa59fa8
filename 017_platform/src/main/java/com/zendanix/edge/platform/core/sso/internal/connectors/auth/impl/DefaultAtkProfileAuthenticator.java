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
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.MfaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Class implements Access Token based authentication via Gateway userAttributes service
 */
public class DefaultAtkProfileAuthenticator extends Abstract2SgProfileAuthenticator {

  /**
   * userattributes.selector property key
   */
  private static final String USERATTRIBUTES_SELECTOR_KEY = "userattributes.selector";

  /**
   * userattributes.service property key
   */
  private static final String USERATTRIBUTES_SERVICE_KEY = "userattributes.service";
  /**
   * These are config keys whose values are the cookie names. They are not cookie names themselves.
   */
  public static final String WAM_COOKIE_KEY = "wamCookie";

  public static final String ATK_COOKIE_KEY = "atkCookie";
  /**
   * Name of SRT cookie.
   */
  public static final String SRT_COOKIE = "srt";
  
  /**
   * Constructor for DefaultAtkProfileAuthenticator instance
   *
   * @param restService   current RestService
   * @param logger        current LoggerService
   * @param configService current ConfigService
   * @param signInContext current SignInContext
   */
  public DefaultAtkProfileAuthenticator(IRestService restService, SignInContext signInContext, ILoggerService logger, IConfigService configService) {
    super(restService, logger, configService, signInContext);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResult authenticate(AuthContext<String> authContext) throws AuthException {

    AuthResult authResult = null;

    try {
      RestServiceRequest request = buildUserAttributesRequest(authContext);
      RestServiceResponse response = restService.call(request);
      // The response code is passed through as returned, and the MFA result is always OK on this
      // path.
      authResult = AuthResult.builder()
          .requestMethod(IRestService.HTTPMethod.POST.name())
          .responseCode(response.getResponseCode())
          .response(response.getResponseBody())
          .responseHeaders(response.getResponseHeaders())
          .mfaResult(MfaResult.OK)
          .build();
    } catch (RestException re) {
      // Every failure is wrapped in AuthException. A RestException stays the direct cause, so
      // callers can inspect its status code.
      logger.warning("RestException when calling userAttributes service.", re);
      throw new AuthException(re);
    } catch(Exception e) {
      logger.warning("General exception when calling userAttributes service", e);
      throw new AuthException(e);
    }

    return authResult;
  }

  /**
   * Builds request that will be used for userAttributes service call
   *
   * @param authContext current AuthContext
   * @return created RequestService
   * @throws Exception in case of error
   */
  protected RestServiceRequest buildUserAttributesRequest(AuthContext<String> authContext) throws Exception {

    try {

      String atk = authContext.getAuthObject();

      Map<String, String> requestParams = new HashMap<>();
      // The access token is sent as a bearer token, and the response is requested as XML.
      requestParams.put("Authorization", "Bearer " + atk);
      requestParams.put("Accept", "application/xml");

      // Empty values are dropped, so an empty X-Mfa-Src-Ip or Workstation-ID is never sent.
      Optional<String> srcIp = authContext.getAuthParam(X_MFA_SRC_IP_HEADER)
          .filter(v -> v != null)
          .filter(v -> !v.isEmpty());
      Optional<String> workstationId = authContext.getAuthParam(WORKSTATION_ID_HEADER)
          .filter(v -> v != null)
          .filter(v -> !v.isEmpty());

      if (srcIp.isPresent()) {
        requestParams.put(X_MFA_SRC_IP_HEADER, srcIp.get());
      }
      if (workstationId.isPresent()) {
        requestParams.put(WORKSTATION_ID_HEADER, workstationId.get());
      }

      // Adds Application-ID and, on the first call, seeds the context timestamp. It must run
      // before the map is handed to the builder.
      addIdHeaders(requestParams);

      String url = getUserAttributesServiceUrl();

      // Redirects are not followed, so a redirect response comes back as the result.
      RestServiceRequest request = new RestServiceRequest.RequestBuilder(url, IRestService.HTTPMethod.GET)
          .requestParameters(requestParams)
          .followRedirects(false)
          .buildRequest();

      return request;

    } catch (ConfigKeyNotFoundException e) {
      logger.warning("ConfigKeyNotFoundException when obtaining url for userAttributes service.", e);
      // Rethrown as a plain Exception, which authenticate turns into AuthException.
      throw new Exception(e);
    }
  }

  /**
   * Obtains url for userAttributes service from properties.
   *
   * @return userAttributes service url
   * @throws ConfigKeyNotFoundException if config key not found
   */
  protected String getUserAttributesServiceUrl() throws ConfigKeyNotFoundException {
    String gatewayUrl = getGatewayUrlProvider().getGatewayUrl();
    return gatewayUrl + getConfigProperty(USERATTRIBUTES_SELECTOR_KEY) + getConfigProperty(USERATTRIBUTES_SERVICE_KEY);
  }

  /**
   * Adds given auth cookie to Set-Cookie header in Response headers
   *
   * @param responseHeaders Response headers
   * @param cookieName      cookie name
   * @param cookieValue     cookie value
   * @param cookieDomain    cookie domain
   * @param timeToExpire    cookie expiration time
   */
  protected void addAuthCookieToHeaders(Map<String, List<String>> responseHeaders, String cookieName, String cookieValue, String cookieDomain, long timeToExpire) {
    // Appends to the existing Set-Cookie list, so both the map and that list must be mutable.
    List<String> cookieHeader = responseHeaders.get(SET_COOKIE_HEADER);
    if (cookieHeader == null) {
      cookieHeader = new ArrayList<>();
      responseHeaders.put(SET_COOKIE_HEADER, cookieHeader);
    }

    cookieHeader.add(String.format(COOKIE_PATTERN, cookieName, cookieValue, cookieDomain, timeToExpire));
  }

}
