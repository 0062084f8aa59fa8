package com.zendanix.edge.platform.core.sso;

/**
 * Defines class capable of getting some received cookie value
 *
 */
public interface ICookieReceiver
{
  /**
   * This method is called when cookie is actually received and is ready to use
   * 
   * @param smCookie
   *          ready to use cookie value
   */
  public void receiveCookie(String smCookie);
}
