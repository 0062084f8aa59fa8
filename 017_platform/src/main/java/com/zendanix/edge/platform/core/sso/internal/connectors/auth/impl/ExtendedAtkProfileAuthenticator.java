/*
 * Extends the access-token authentication by attaching session cookies held in the sign-in context
 * to the result. After the inherited userAttributes call returns, it builds an SM cookie and an
 * SRT cookie from stored values, scopes them to a domain taken from the gateway host, and
 * registers them on the rest service. It then swaps the result's headers for a Set-Cookie-only map
 * and tags the result with the extended-cookie path.
 */
package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthException;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthPath;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExtendedAtkProfileAuthenticator extends DefaultAtkProfileAuthenticator {

  /**
   * Constructor for ExtendedAtkProfileAuthenticator instance
   *
   * @param restService   current RestService
   * @param logger        current LoggerService
   * @param signInContext current SignInContext
   * @param configService current ConfigService
   */
  public ExtendedAtkProfileAuthenticator(IRestService restService, ILoggerService logger, SignInContext signInContext, IConfigService configService) {
    super(restService, signInContext, logger, configService);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AuthResult authenticate(AuthContext<String> authContext) throws AuthException {

    // If the parent throws AuthException, it propagates and no cookies are built.
    AuthResult authResult = super.authenticate(authContext);

    // Takes the last two labels of the gateway host, e.g. ".zendanix.com", falling back to that same
    // value when the URL is unusable.
    String cookieDomain = this.extractAuthDomain(this.getGatewayUrlProvider().getGatewayUrl());
    // When this name differs from SMSESSION, getAuthCookies emits the value twice: once under this
    // name and once as SMSESSION.
    String smCookieName = this.getConfigProperty(WAM_COOKIE_KEY);
    String smCookieValue = this.signInContext.getSmCookie();
    String srtCookieValue = this.signInContext.getSrtCookie();

    List<String> authCookies = new ArrayList<>();
    if (smCookieValue != null) {
      HttpCookie smCookie = new HttpCookie(smCookieName, smCookieValue);
      smCookie.setDomain(cookieDomain);
      authCookies.addAll(getAuthCookies(smCookie, SMSESSION_COOKIE_NAME));
    }
    if (srtCookieValue != null) {
      HttpCookie smCookie = new HttpCookie(SRT_COOKIE, srtCookieValue);
      smCookie.setDomain(cookieDomain);
      // The default name equals the cookie's own name here, so only one cookie string is added.
      authCookies.addAll(getAuthCookies(smCookie, SRT_COOKIE));
    }
    if (!authCookies.isEmpty()) {
      this.addAuthCookieToRestService(restService, authCookies);
      // Built from an empty map, so any headers the gateway returned are replaced, not merged.
      Map<String, List<String>> responseHeaders = this.updateAuthCookiesInHeaders(Collections.emptyMap(), authCookies);
      authResult.setResponseHeaders(responseHeaders);
    }

    // Set even when neither stored cookie value was present.
    authResult.setAuthPath(AuthPath.PATH_EXTENDED_COOKIE);

    return authResult;
  }

}
