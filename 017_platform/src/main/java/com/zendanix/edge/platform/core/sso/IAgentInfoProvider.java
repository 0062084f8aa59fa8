package com.zendanix.edge.platform.core.sso;

/**
 * Interface that exposes agent data that needs to be send with other agents on
 * shared workarea.
 *
 */
public interface IAgentInfoProvider
{
  /**
   * Gets agent first name
   * 
   * @return agent first name
   */
  public String getFirstName();

  /**
   * Gets agent last name
   * 
   * @return agent last name
   */
  public String getLastName();

  /**
   * Gets agent email address
   * 
   * @return agent email address
   */
  public String getEmail();

  /**
   * Gets agent phone number
   * 
   * @return agent phone number
   */
  public String getFullPhone();

  /**
   * Gets agency name
   * 
   * @return agency name
   */
  public String getAgencyName();

  /**
   * Time format and its value are exposed separately; this interface fixes no format for either.
   */
  public String getTimeFormat();

  public String getTimeFormatValue();
  
  /**
   * Country and city code are the parts that getPhoneNumber() leaves out.
   */
  public String getCountryCode();

  public String getCityCode();
  
  /**
   * Gets just the phone number excluding country and city code
   * 
   * @return phone number
   */
  public String getPhoneNumber();
  
}
