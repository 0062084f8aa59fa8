package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds the sign-in token and SiteMinder cookies. Values from the environment are defaults, and a
 * valid auth uri replaces all of them.
 */
public class AuthArguments
{
  private String cmCookie;
  private String srtCookie;
  private String atk;
  private String srcIp;
  private boolean isAuthUriValid = false;

  private static String SM_COOKIE_KEY = "sm";
  private static String SRT_COOKIE_KEY = "srt";
  private static String ATK_KEY = "atk";
  private static String SRCIP_KEY = "srcip";

  public AuthArguments(String authUri, String atkFromEnv, String smCookieFromEnv, String srtCookieFromEnv, ILoggerService logger)
  {
    this.atk = atkFromEnv;
    this.cmCookie = smCookieFromEnv;
    this.srtCookie = srtCookieFromEnv;
    this.srcIp = null;

    if (authUri != null)
    {
      try
      {
        URI uri = URI.create(authUri);
        String authQuery = uri.getQuery();
        if (authQuery != null)
        {
          // Keys are lowercased and values kept as they are, including any further "=" such as
          // base64 padding. Pairs with an empty side are dropped, e.g. "sm=". For a repeated key
          // the first value is kept.
          Map<String, String> authParamsMap = Arrays.asList(authQuery.split("&"))
              .stream()
              .map(p -> p.split("=", 2))
              .filter(p -> p.length == 2 && !p[0].isEmpty() && !p[1].isEmpty())
              .collect(Collectors.toMap(e -> e[0].toLowerCase(), e -> e[1], (a, b) -> a));

          // The uri is accepted only with "atk" plus "sm" or "srt"; otherwise the environment
          // values stay.
          if ((authParamsMap.containsKey(SM_COOKIE_KEY) || authParamsMap.containsKey(SRT_COOKIE_KEY)) && authParamsMap.containsKey(ATK_KEY))
          {
            // initialize values from auth uri
            atk = authParamsMap.get(ATK_KEY);
            // Once the uri is accepted, a parameter it lacks becomes null rather than keeping the
            // environment value.
            cmCookie = authParamsMap.containsKey(SM_COOKIE_KEY) ? authParamsMap.get(SM_COOKIE_KEY) : null;
            srtCookie = authParamsMap.containsKey(SRT_COOKIE_KEY) ? authParamsMap.get(SRT_COOKIE_KEY) : null;
            srcIp = authParamsMap.containsKey(SRCIP_KEY) ? authParamsMap.get(SRCIP_KEY) : null;
            isAuthUriValid = true;
          }
          else
          {
            // the uri may carry session cookies or tokens, so it is not logged
            logger.warning("Auth uri present but 'sm' or 'atk' parameters not found in uri");
          }
        }
      }
      catch (IllegalArgumentException e)
      {
        // the uri may carry session cookies or tokens, so it is not logged
        logger.warning("Incorrect format for auth uri");
      }
    }
  }

  public String getSmCookie()
  {
    return cmCookie;
  }

  public String getSrtCookie()
  {
    return srtCookie;
  }

  public String getAtk()
  {
    return atk;
  }

  public String getSrcIp()
  {
    return srcIp;
  }

  public boolean isAuthUriValid()
  {
    return isAuthUriValid;
  }
}
