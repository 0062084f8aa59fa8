package com.zendanix.edge.platform.core.sso.internal.connectors.auth.impl;

import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.metrics.services.IMetricsDataService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.internal.connectors.auth.ProfileAuthenticator;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for profile authenticators.
 */
public abstract class AbstractProfileAuthenticator implements ProfileAuthenticator<String> {

  /**
   * Default value for cookie expiration time (13 hours)
   */
  protected static final long DEFAULT_TIME_TO_EXPIRE = 46_800;

  /**
   * Pattern for cookie string creation
   */
  public static final String COOKIE_PATTERN = "%s=%s; path=/; domain=%s; max-age=%d";

  /**
   * Name of Site Minder Session Cookie
   */
  protected static final String SMSESSION_COOKIE_NAME = "SMSESSION";

  /**
   * Name of set-cookie header
   */
  protected static final String SET_COOKIE_HEADER = "Set-Cookie";

  /**
   * Cached instance of LoggerService
   */
  protected ILoggerService logger;

  /**
   * Cached instance of RestService
   */
  protected IRestService restService;

  /**
   * Constructor for AbstractProfileAuthenticator instance
   *
   * @param restService instance of RestService
   * @param logger      instance of LoggerService
   */
  AbstractProfileAuthenticator(IRestService restService, ILoggerService logger) {
    this.logger = logger;
    this.restService = restService;
  }

  /**
   * Extracts SM cookie domain from URL string
   *
   * @param url string with URL
   * @return Cookie domain
   */
  protected String extractAuthDomain(String url) {
    // Fallback that is returned whenever the URL cannot be parsed or its host is too short.
    String domain = ".zendanix.com";
    try {
      List<String> split = Arrays.asList(new URL(url).getHost().split("\\."));
      StringBuilder builder = new StringBuilder();
      // A host with fewer than two labels, e.g. "localhost", gives a negative start index and
      // throws IndexOutOfBoundsException, so the default ".zendanix.com" is returned.
      for (String part : split.subList((split.size() - 2), split.size())) {
        builder.append(".").append(part.replace("/", ""));
      }
      domain = builder.toString();
    } catch (IndexOutOfBoundsException ie) {
      logger.warning("Unable to fetch cookie domain from given URL: " + url, ie);
    } catch (MalformedURLException ee) {
      logger.warning("Unable to create URL from given data: " + url, ee);
    }
    return domain;
  }

  /**
   * Adds cookies that are already obtained to underlying restService. Calls setCookie() method of IRestService.
   *
   * @param restService restService instance
   * @param authCookies array with cookies in form of 'name=value; path=/; domain=authDomain'
   */
  protected void addAuthCookieToRestService(IRestService restService, List<String> authCookies) {
    // Cookies are handed to the rest service one at a time, in list order.
    authCookies.stream().forEach(restService::setCookie);
  }

  /**
   * Returns value of config property
   *
   * @param key property key
   * @return value of property
   */
  protected String getConfigProperty(String key) {
    // Reads the local scope of the sso bundle and returns null when the key is missing. Only a
    // warning is logged, so callers must expect null.
    String property = null;
    try {
      property = Activator.getDefault().getConfigService()
          .getLocalProperty(key, "com.zendanix.edge.platform.core.sso");
    } catch (ConfigKeyNotFoundException e) {
      logger.warning("Property: " + key + " not found in configuration.");
    }
    return property;
  }

  /**
   * Return an instance of metrics service
   *
   * @return metrics service
   */
  protected IMetricsDataService getMetricsService() {
    return Activator.getDefault().getMetricsDataService();
  }

  /**
   * Adds given cookies to Set-Cookie headers in received Response headers
   *
   * @param responsepHeaders Response headers
   * @param authCookies      cookies that are needed to be added
   * @return Response headers with added auth cookies
   */
  protected Map<String, List<String>> updateAuthCookiesInHeaders(Map<String, List<String>> responsepHeaders,
      List<String> authCookies) {
    // Works on a copy, so the caller's map, which may be immutable such as Collections.emptyMap(),
    // is never modified. The value lists are shared, not copied.
    Map<String, List<String>> newResponsepHeaders = new HashMap<>();
    responsepHeaders.entrySet().stream().forEach(e -> newResponsepHeaders.put(e.getKey(), e.getValue()));
    // Any existing Set-Cookie entry is replaced outright, not merged with the new cookies.
    newResponsepHeaders.put(SET_COOKIE_HEADER, authCookies);
    return newResponsepHeaders;
  }

  /**
   * For pure SMSESSION cookies we need to set authCookie.name property twice in order to make it working properly with
   * different authentication schemes, so here we create additional fake cookie.
   *
   * @param authCookie  original cookie
   * @param defaultName default name (SMSESSION)
   * @return list of cookie strings to be used in SetCookie header
   */
  protected List<String> getAuthCookies(HttpCookie authCookie, String defaultName) {

    // some profiles require to have authCookie.name cookie and/or SMSESSION cookie (for back compatibility)
    // so we add SMSESSION as temporary hack
    List<String> authCookies = new ArrayList<>();
    // max-age is in seconds: 46800 = 13 * 3600. Example: "WAM=v; path=/; domain=.zendanix.com;
    // max-age=46800".
    authCookies.add(String.format(AbstractProfileAuthenticator.COOKIE_PATTERN, authCookie.getName(),
        authCookie.getValue(), authCookie.getDomain(), AbstractProfileAuthenticator.DEFAULT_TIME_TO_EXPIRE));

    // The second copy is made only when the names differ. This gives at most two strings and never
    // the same name twice.
    if (!defaultName.equals(authCookie.getName())) {
      authCookies.add(String.format(AbstractProfileAuthenticator.COOKIE_PATTERN, defaultName, authCookie.getValue(),
          authCookie.getDomain(), AbstractProfileAuthenticator.DEFAULT_TIME_TO_EXPIRE));
    }

    return authCookies;
  }

}
