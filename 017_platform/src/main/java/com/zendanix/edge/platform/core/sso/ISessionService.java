package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.host.exception.HostException;

import java.util.Observer;

/**
 * Holds session information of actual user
 *
 */
public interface ISessionService
{
  /**
   * ATH number prefix.
   */
  public static final String ATH_PREFIX = "ATH:";

  /**
   * Sign in test command - to check if user is already logged into HE
   */
  public static final String SIGN_IN_TEST_CMD = "*A";

  public static final String NOT_SIGNED_IN_PREFIX = "SIGN";

  /**
   * Gets user's ATH id.
   *
   * @return ATH id
   * @throws HostException in case of unexpected error while sending command to host
   */
  public String getAthID() throws HostException;

  /**
   * Sets ATH id.
   *
   * @param athID
   *          ATH id
   */
  public void setAthID(String athID);

  /**
   * Observers of ATH id changes. The deprecated IProfileService.addAthObserver refers callers
   * here.
   */
  public void addAthObserver(Observer o);

  /**
   * Removes observer to ATH id changing
   *
   * @param o
   *          observer
   */
  public void deleteAthObserver(Observer o);

  /**
   * Boxed Boolean: unboxing a null result throws NullPointerException, so compare with
   * Boolean.TRUE where null is possible.
   */
  public Boolean isSignedIn();

  /**
   * Notify about ATH session expired
   */
  void sessionExpired();

}
