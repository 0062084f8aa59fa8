package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.sso.SignInContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthContext;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthException;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResult;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.AuthResultHandler;
import com.zendanix.edge.platform.wsinfo.services.IWorkStationIdService;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Class implements Access Token based authentication via userAttributes service for SLAP
 */
public class DefaultAtkProfileAuthenticatorForSlap extends DefaultAtkProfileAuthenticator {

  public DefaultAtkProfileAuthenticatorForSlap(final IRestService restService, final SignInContext signInContext, final ILoggerService logger,
      final IConfigService configService, final IWorkStationIdService workStationIdService) {
    super(restService, signInContext, logger, configService);
    this.workStationIdService = workStationIdService;
  }

  private static final String COOKIE_DOMAIN_SUFFIX = "zendanix.com";
  /**
   * WorkStationId service api.
   */
  private IWorkStationIdService workStationIdService;

  /**
   * Header name used to extract originating requestor ip address from HTTP headers.
   */
  private static final String X_ORIGINATING_REQUESTOR_IP_HEADER_FOR_SLAP = "x-originating-requestor-ip";


  /**
   * Cookie name used to store originating requestor ip address.
   */
  private static final String X_ORIGINATING_REQUESTOR_IP_COOKIE_NAME = "x-originating-requestor-ip";

  /**
   * Parses http headers for cookies from particular domain (e.g. endWith sabre.com domain suffix)
   *
   * @param httpHeaders  http-headers
   * @param domainSuffix particular domain (e.g. in format *.zendanix.com, where *.zendanix.com is domain suffix)
   * @return map of parsed cookies
   */
  private static Map<String, HttpCookie> filterOutHttpHeadersForCookies(List<HttpHeader> httpHeaders, String domainSuffix) {
    // Header names match in any case, and one header may hold several cookies. Cookies without a
    // domain, or outside the suffix, are dropped. On a duplicate name the first cookie wins. A
    // malformed cookie value makes HttpCookie.parse throw IllegalArgumentException.
    return httpHeaders.stream()
        .filter(h -> h.name().toLowerCase().equals("set-cookie"))
        .map(h -> HttpCookie.parse(h.value()))
        .flatMap(Collection::stream)
        .filter(c -> c.getDomain() != null && c.getDomain().endsWith(domainSuffix))
        .collect(Collectors.toMap(HttpCookie::getName, c -> c, (a1, a2) -> a1));
  }

  /**
   * From custom headers we want to take;
   * ATK cookie -> signInContext.ATK
   * WAM cookie (wamCookie property) -> signInContext authentication cookies as SMSESSION
   * SRT -> signInContext authentication cookies as srt
   * <p>
   * MFA response headers:
   * x-originating-requestor-ip -> signInContext.SrcIp
   *
   * @param httpHeaders  headers to parse cookies from, to update the signInContext.
   * @param originDomain domain to set on the SRT cookie, if not null
   */
  public void addExpectedCookiesToContext(List<HttpHeader> httpHeaders, final String originDomain) {
    Map<String, HttpCookie> cookies = filterOutHttpHeadersForCookies(httpHeaders, COOKIE_DOMAIN_SUFFIX);
    // ATK and WAM are looked up by their configured names with an exact, case-sensitive match.
    HttpCookie atkCookie = cookies.get(this.getConfigProperty(ATK_COOKIE_KEY));
    HttpCookie wamCookie = cookies.get(this.getConfigProperty(WAM_COOKIE_KEY));
    HttpCookie srtCookie = cookies.get(SRT_COOKIE);
    // Scanned case-insensitively because the map keys keep the case they were sent with.
    HttpCookie srcIpCookie = cookies.entrySet()
        .stream()
        .filter(entry -> X_ORIGINATING_REQUESTOR_IP_COOKIE_NAME.equalsIgnoreCase(entry.getKey()))
        .findAny()
        .map(Map.Entry::getValue)
        .orElse(null);

    logger.fine("[SLAP] parsed cookies " + StringUtils.normalizeSpace(String.valueOf(cookies.keySet()))
        + " (domain suffix '" + COOKIE_DOMAIN_SUFFIX + "'); present: atk=" + (atkCookie != null)
        + ", wam=" + (wamCookie != null) + ", srt=" + (srtCookie != null) + ", srcIp=" + (srcIpCookie != null));

    // srcIp is captured only together with the ATK. Without an ATK cookie, the context's ATK and
    // srcIp are left unchanged.
    if (atkCookie != null) {
      this.signInContext.setAtk(atkCookie.getValue());
      this.signInContext.setSrcIp(getSrcIpFromMfaResponse(srcIpCookie, httpHeaders));
      logger.fine("[SLAP] srcIp captured: present=" + (this.signInContext.getSrcIp() != null
          && !this.signInContext.getSrcIp().isEmpty()));
    } else {
      logger.fine("[SLAP] atk cookie '"
          + StringUtils.normalizeSpace(this.getConfigProperty(ATK_COOKIE_KEY))
          + "' not found among parsed cookies " + StringUtils.normalizeSpace(String.valueOf(cookies.keySet())));
    }
    if (wamCookie != null) {
      // Stored under the key SMSESSION whatever the cookie's own name is. authenticate() later
      // emits it under both its own name and SMSESSION.
      this.signInContext.getAuthenticationCookies().put(SMSESSION_COOKIE_NAME, wamCookie);
    }
    if (srtCookie != null) {
      this.signInContext.getAuthenticationCookies().put(SRT_COOKIE, srtCookie);
      // replace the SRT cookie domain with the origin domain
      if (originDomain != null) {
        // Changes the stored cookie object itself, so the context holds the origin domain rather
        // than the domain from the response.
        srtCookie.setDomain(originDomain);
        this.signInContext.getAuthenticationCookies().put(SRT_COOKIE, srtCookie);
      }
    }
  }

  /**
   * Performs authentication flow using ATK, srcIp and authentication cookies stored in signInContext.
   *
   * @return sign-in result
   */
  public IProfileService.SignInResult authenticate() {

    // OTHER_ERROR is returned for any failure not mapped below.
    IProfileService.SignInResult result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.OTHER_ERROR);
    try {
      // Uses whatever ATK and srcIp the context holds, which may be null if no ATK cookie was
      // captured.
      AuthResult authResult = authenticate(createAuthContext(signInContext.getAtk(), signInContext.getSrcIp()));
      boolean isUsedCookies = !this.signInContext.getAuthenticationCookies().isEmpty();
      if (isUsedCookies) {
        List<String> authCookies = new ArrayList<>();
        // Each context key is the default name for its cookie. An SMSESSION entry named "WAM"
        // yields two strings, while an srt entry named "srt" yields one.
        this.signInContext.getAuthenticationCookies()
            .entrySet()
            .stream()
            .map(e -> getAuthCookies(e.getValue(), e.getKey()))
            .forEach(l -> authCookies.addAll(l));

        this.addAuthCookieToRestService(this.restService, authCookies);
        // The call's response headers are replaced by a map that holds only Set-Cookie.
        Map<String, List<String>> responseHeaders = this.updateAuthCookiesInHeaders(Collections.emptyMap(), authCookies);
        authResult.setResponseHeaders(responseHeaders);
      }
      result = new AuthResultHandler(logger).handle(authResult);
    } catch (AuthException e) {
      if (e.getCause() != null && e.getCause() instanceof RestException) {
        RestException re = (RestException) e.getCause();
        // Only a 403 is mapped. A message containing "desktop application", in any case, gives
        // DESKTOP_BLOCKED; any other 403 gives NOT_AUTHORIZED. All other statuses stay
        // OTHER_ERROR.
        if (re.getStatusCode() == HttpStatus.FORBIDDEN.value()) {
          String msg = re.getMessage() != null ? re.getMessage().toLowerCase() : "";
          if (msg.contains("desktop application")) {
            result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.DESKTOP_BLOCKED);
          } else {
            result = new IProfileService.SignInResult(IProfileService.SIGN_IN_ENUM.NOT_AUTHORIZED);
          }
        }
      }

      logger.severe("Unable to authenticate", e);
    }
    return result;
  }

  /**
   * Gets current signInContext.
   *
   * @return current signInContext
   */
  public SignInContext getSignInContext() {
    return this.signInContext;
  }

  /**
   * Generates a authContext to be used when authentication calls will be made
   *
   * @param atk          - available atk.
   * @param originIpAddr - originating requestor ip address, added as X-Mfa-Src-Ip if not empty.
   * @return - valid authcontext
   */
  private AuthContext<String> createAuthContext(final String atk, final String originIpAddr) {

    Map<String, String> params = new HashMap<>();

    // The empty string from getSrcIpFromMfaResponse is skipped here, so no empty header is sent.
    if (originIpAddr != null && !originIpAddr.isEmpty()) {
      params.put(X_MFA_SRC_IP_HEADER, originIpAddr);
    }
    try {
      Optional<String> workstationId = workStationIdService.getWorkstationId();
      if (workstationId.isPresent()) {
        params.put(WORKSTATION_ID_HEADER, workstationId.get());
      }
    } catch (Throwable e) {
      logger.warning("Error while trying to get workstationId", e);
    }

    return new AuthContext<>(atk, params);
  }

  /**
   * Currently provides a value to be assigned to X-Mfa-Src-Ip header
   *
   * @param srcIpCookie     srcIp cookie from MFA response
   * @param httpHeaders     HTTP headers to take srcIp from, used as a fallback when the
   *                        srcIp cookie is absent or empty.
   * @return an IP to be used in the userAttributes request, or empty string if none found.
   */
  private String getSrcIpFromMfaResponse(HttpCookie srcIpCookie, final List<HttpHeader> httpHeaders) {
    // Priority order: the cookie value first, then the header, then an empty string.
    if (srcIpCookie != null && srcIpCookie.getValue() != null && !srcIpCookie.getValue().isEmpty()) {
      logger.fine("[SLAP][srcIp] resolved from cookie '" + X_ORIGINATING_REQUESTOR_IP_COOKIE_NAME + "'");
      return srcIpCookie.getValue();
    }

    String srcIpFromHeader = httpHeaders.stream()
        .filter(h -> h.name().equalsIgnoreCase(X_ORIGINATING_REQUESTOR_IP_HEADER_FOR_SLAP))
        .map(HttpHeader::value)
        .collect(Collectors.joining(","));

    if (!srcIpFromHeader.isEmpty()) {
      logger.fine("[SLAP][srcIp] cookie absent/empty, resolved from header '"
          + X_ORIGINATING_REQUESTOR_IP_HEADER_FOR_SLAP + "'");
      return srcIpFromHeader;
    }

    logger.fine("[SLAP][srcIp] no srcIp in cookie '" + X_ORIGINATING_REQUESTOR_IP_COOKIE_NAME
        + "' or header '" + X_ORIGINATING_REQUESTOR_IP_HEADER_FOR_SLAP
        + "'; srcIp will be empty - userAttributes may fall back to x-forwarded-for");
    // Returns an empty string, never null, so callers test with isEmpty().
    return "";
  }

}
