package com.zendanix.edge.platform.core.sso;

/**
 * Holds information about ATH and means to get them
 *
 */
public interface ISimpleSessionService extends ISessionService
{

  /**
   * Helps in any of UI to get ATH according to some strategy in the UI framework that does the GUI
   * 
   * @return ATH id of signed in user's profile
   */
  public String getSimpleAthID();

}
