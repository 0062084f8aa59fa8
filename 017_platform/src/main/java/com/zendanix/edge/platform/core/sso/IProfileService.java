package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.domain.siteminder.SiteMinderData;
import com.zendanix.edge.platform.core.sso.base.IAgentProfileService;
import com.zendanix.edge.platform.core.sso.ui.dialogs.ISignInDialog;
import com.zendanix.edge.platform.core.sso.ui.dialogs.SignInDialogMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

/**
 * Holds profile information of actual user
 *
 */
public interface IProfileService extends IAgentProfileService
{

  /**
   * Cookie Domain.
   */
  String COOKIE_DOMAIN = ".vendor.example";

  /**
   * Cookie Name.
   */
  String COOKIE_NAME = "SMSESSION";

  /**
   * Cookie Path.
   */
  String COOKIE_PATH = "/";

  // System properties for auth params retrieval
  /**
   * Environment name
   */
  public static final String ENV_KEY = "edge.env";
  /**
   * SiteMinder CM cookie value
   */
  public static final String SM_KEY = "edge.sm";
  /**
   * SiteMinder SRT cookie value
   */
  public static final String SRT_KEY = "edge.srt";
  /**
   * Source IP address
   */
  public static final String SRC_IP_KEY = "edge.srcIP";
  /**
   * Authentication token
   */
  public static final String ATK_KEY = "edge.atk";
  /**
   * Authentication URI that would be used for logging software
   */
  public static final String AUTH_URI_KEY = "edge.auth.uri";

  // Sign-in dialog style flags
  int DEFAULT_STYLE = 0;

  /**
   * Style values are bit flags combined with "|", e.g. HIDE_REMEMBER_ME | SHOW_LANGUAGE_DROPDOWN
   * gives 3. DEFAULT_STYLE sets no flag, so a new flag must be an unused power of two such as 4 or
   * 16.
   */
  int HIDE_REMEMBER_ME = 1;

  int SHOW_LANGUAGE_DROPDOWN = 2;

  int RUN_DIRECTLY_FROM_INSTALLER = 8;


  /**
   * EPOS environments with their equivalent SiteMinder environments
   */
  public enum EPOS_ENV_ENUM
  {
      /**
       * Several EPOS environments share one SiteMinder environment: CERT, CERT2, INT1 and INT2 all
       * map to CERT, and CAT and PROD both map to PROD. A SiteMinder environment alone therefore
       * does not identify one EPOS environment.
       */
      CERT(SITEMINDER_ENV_ENUM.CERT)
    , CERT2(SITEMINDER_ENV_ENUM.CERT)
    , DEV(SITEMINDER_ENV_ENUM.TSTS)
    , INT(SITEMINDER_ENV_ENUM.TSTS)
    , INT1(SITEMINDER_ENV_ENUM.CERT)
    , INT2(SITEMINDER_ENV_ENUM.CERT)
    , INT3(SITEMINDER_ENV_ENUM.TSTS)
    , INT4(SITEMINDER_ENV_ENUM.TSTS)
    , INT5(SITEMINDER_ENV_ENUM.TSTS)
    , INT6(SITEMINDER_ENV_ENUM.TSTS)
    , INT7(SITEMINDER_ENV_ENUM.TSTS)
    , PLAB(SITEMINDER_ENV_ENUM.TSTS)
    , CAT(SITEMINDER_ENV_ENUM.PROD)
    , PROD(SITEMINDER_ENV_ENUM.PROD)
    ;

    private SITEMINDER_ENV_ENUM smEnv;

    /**
     * @param smEnv equivalent SiteMinder environment
     */
    private EPOS_ENV_ENUM(SITEMINDER_ENV_ENUM smEnv)
    {
      this.smEnv = smEnv;
    }

    /**
     * Locale.ROOT makes the result independent of the default locale. Under a Turkish locale a
     * plain toLowerCase() would turn "INT" into "ınt" with a dotless i.
     */
    public String getLowerCaseName()
    {
      return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Never null, since every constant passes a SiteMinder environment to the constructor.
     */
    public SITEMINDER_ENV_ENUM getSMEnv(){
      return smEnv;
    }
  }

  /**
   * Target side of the EPOS_ENV_ENUM mapping; each EPOS environment points to exactly one of
   * these.
   */
  public enum SITEMINDER_ENV_ENUM {
    CERT,
    PROD,
    TSTS
  }

  /**
   * Statuses of signing-in to SLAP.
   * 
   */
  enum SIGN_IN_ENUM
  {
    /**
     * User is already signed-in to SLAP.
     */
    ALREADY_SIGNED_IN,
    /**
     * Unable to connect using connector specified.
     */
    CONNECTION_PROBLEMS,
    /**
     * Given user is not authorized to sign in to SLAP.
     */
    NOT_AUTHORIZED,
    /**
     * Desktop blocked
     */
    DESKTOP_BLOCKED,
    /**
     * Sign-in to SLAP finished successfully.
     */
    OK,
    /**
     * Unrecognized error occurred.
     */
    OTHER_ERROR,
    /**
     * Password expired.
     */
    PASSWORD_EXPIRED,
    /**
     * Temporary password expired.
     */
    TEMORARY_PASSWORD_EXPIRED,
    /**
     * Proxy Authorization needed.
     */
    PROXY_AUTHORIZATION_NEEDED,
    /**
     * User not found in the IDMS SLAP.
     */
    USER_NOT_FOUND,
    /**
     * User has entered a wrong password.
     */
    WRONG_PASSWORD,
    /**
     * MFA session is required.
     */
    MFA_REQUIRED,
    /**
     * MFA session has expired.
     */
    MFA_TOKEN_EXPIRED,
    /**
     * Wrong OTP was provided.
     */
    MFA_INVALID_OTP,
    /**
     * Other MFA errors.
     */
    MFA_OTHER_ERROR
  }

  /**
   * Statuses of signing-out from SLAP.
   * 
   */
  enum SIGN_OUT_ENUM
  {
    /**
     * User was not signed in.
     */
    NOT_SIGNED_IN,
    /**
     * Signing out finished OK
     */
    OK,
    /**
     * Other sign out exception
     */
    OTHER_ERROR;
  }

  /**
   * Gets ICE Keywords of given user.
   * 
   * @return ICE Keywords
   */
  public Set<String> getCookies();

  /**
   * Sets all ICE keywords that could be obtained from user's cookies
   * 
   * @param cookies
   *          ICE keywords from CM
   */
  public void setCookies(Set<String> cookies);

  /**
   * Sets duty codes
   * 
   * @param dutyCodes
   *          Duty Codes
   */
  public void setDutyCodes(String dutyCodes);

  /**
   * Sets country
   * 
   * @param country
   *          country
   */
  public void setCountry(String country);

  /**
   * Gets Full User Id of given user.
   * 
   * @return full user Id
   */
  public String getFullUserId();

  /**
   * Sets user's name.
   * 
   * @param name
   *          user's name
   */
  public void setName(String name);

  /**
   * Sets user's region.
   * 
   * @param region
   *          region
   */
  public void setRegion(String region);

  /**
   * Checks whether user is from SSO
   */
  public boolean isSsoUser();

  /**
   * Gets user's Duty Codes.
   */
  public String getDutyCodes();

  /**
   * Gets users' time to expire in minutes.
   * 
   * @return time to expire in minutes
   */
  public int getTimeToExpire();

  /**
   * Sets time to expire
   * 
   * @param timeToExpire
   *          time to expire
   */
  public void setTimeToExpire(int timeToExpire);

  /**
   * Renews SiteMinder cookies
   */
  public void renewCookies();

  /**
   * Gets user's Id.
   *
   * @return user's Id
   */
  public String getOriginalAgentId();

  /**
   * Sets user's Id.
   *
   * @param userId
   *          user's Id
   */
  public void setOriginalAgentId(String userId);

  /**
   * Gets user's PCC.
   *
   * @return user's PCC
   */
  public String getOriginalPcc();

  /**
   * Sets user's PCC.
   *
   * @param pcc
   *          users PCC
   */
  public void setOriginalPcc(String pcc);

  /**
   * Sets user's name.
   * 
   * @param userName
   *          user's name
   */
  public void setUsername(String userName);

  /**
   * Sets user's PCC.
   * 
   * @param pcc
   *          users PCC
   */
  public void setPcc(String pcc);

  /**
   * Sets user's Id.
   * 
   * @param agentId
   *          user's Id
   */
  public void setAgentId(String agentId);

  /**
   * Sets user's Id for padding 6 digits
   *
   * @param lockId
   *          user's Id
   */
  public void setLockId(String lockId);

  /**
   * Gets user's Id for padding 6 digits
   *
   * @return user's Id
   */
  public String getLockId();

  /**
   * Sets fully-padded user's Id.
   * 
   * @param athId
   *          fully-padded user's Id
   * @deprecated Use {@link IProfileService#getAgentIdPadding6Digits()}
   */
  @Deprecated
  public void setAthId(String athId);

  /**
   * Gets fully-padded user's Id.
   * 
   * @return fully-padded user's Id
   * @deprecated Use {@link IProfileService#getAgentIdPadding6Digits()}
   */
  @Deprecated
  public String getAthId();

  /**
   * Gets user's Id padded to 6 digits.
   *
   * @return padded user's Id
   */
  public String getAgentIdPadding6Digits();

  /**
   * Sets affiliation.
   * 
   * @param aff
   *          affiliation
   */
  public void setAffiliation(String aff);

  /**
   * Sets SiteMinder domain
   * 
   * @param siteMinderDomain
   *          SiteMinder domain
   */
  public void setSiteMinderDomain(String siteMinderDomain);

  /**
   * Gets SiteMinder domain
   * 
   * @return SiteMinder domain (PROD, CERT or TSTS)
   */
  public String getSiteMinderDomain();

  /**
   * Sets Site Minder domains (PROD, CERT or TSTS)
   * 
   * @param siteMinderDomains
   *          Site Minder domains
   */
  public void setSiteMinderDomains(Map<String, String> siteMinderDomains);

  /**
   * Gets Site Minder domains (PROD, CERT or TSTS)
   * 
   * @return Site Minder domains
   */
  public Map<String, String> getSiteMinderDomains();

  /**
   * Sets language.
   * 
   * @param language
   *          language
   */
  public void setLanguage(String language);

  /**
   * Sets EPOS environment
   * 
   * @param environment
   *          EPOS environment
   */
  public void setEposEnvironment(EPOS_ENV_ENUM environment);

  /**
   * Update EPOS Environment based on SITEMINDER environment
   */
  public void updateEposEnvironment();

  /**
   * Sets EPOS environment
   * 
   * @param environment
   *          EPOS environment
   */
  public void setEposEnvironment(String environment);

  /**
   * Gets EPOS Environment
   * 
   * @return EPOS Environment
   */
  public EPOS_ENV_ENUM getEposEnvironment();

  /**
   * Gets ICE keywords as a string
   *
   * @return ICE keywords
   */
  public String getIceKeywordsString();

  /**
   * Sets iceKeywords.
   * 
   * @param iceKeywords
   *          iceKeywords
   */
  public void setIceKeywords(String iceKeywords);

  /**
   * Gets whether the user is signed in or not.
   *
   * @return whether the user is signed in or not
   */
  public boolean isSignedIn();

  /**
   * Sets whether user is signed-in or not.
   *
   * @param isSignedIn
   *          is user signed in
   */
  public void setSignedIn(boolean isSignedIn);

  /**
   * Gets user's name.
   *
   * @return user's name
   */
  public String getName();

  /**
   * Checks whether the given fully-padded user Id matches the ICE keywords
   * 
   * @param fullPaddingUserId
   *          fully-padded user Id
   * @return whether the ICE keywords contain the user
   */
  public boolean isUserContainIceKeyword(String fullPaddingUserId);

  /**
   * Method to show sign in dialog. If user is already signed in it will be replaced by new given user.
   * 
   * @param style
   *          sign-in dialog style flags
   * @param dialogMode
   *          sign in dialog mode
   * @return Returns the new SignInContext
   */
  public SignInContext showSignInDialog(int style, SignInDialogMode dialogMode);

  /**
   * Method to show sign in dialog. If user is already signed in it will be replaced by new given user.
   * @param style sign-in dialog style flags
   * @return Returns the new SignInContext
   */
  public SignInContext showSignInDialog(int style);

  /**
   * Method to show authorize another user dialog.
   * 
   * @return Dialog return code. Code taken from {@link Dialog} class
   */
  public int showAuthorizeAccountDialog();

  /**
   * Performs actual signing in to SLAP.
   * 
   * @param contex
   *          User's context
   * @param password
   *          User's password
   * @return sign-in status
   */
  public SIGN_IN_ENUM signIn(SignInContext contex, char[] password);

  /**
   * Performs authentication to the EPOS.
   *
   * @param context
   *          User's context
   * @param password
   *          User's password
   * @return sign-in status
   */
  public SIGN_IN_ENUM authenticate(SignInContext context, char[] password);

  /**
   * Signs-in with currently stored user's cookie value.
   * 
   * @param context
   *          context
   * @return sign-in status
   */
  public SIGN_IN_ENUM signInWithCookie(SignInContext context);

  /**
   * Performs actual signing out from SLAP.
   * 
   * @return sign-out status
   */
  public SIGN_OUT_ENUM signOut();

  @Deprecated
  public boolean isSiteMinderUnavailable();

  @Deprecated
  public void setSiteMinderUnavailable(boolean siteMinderUnavailable);

  /**
   * Adds observer to ATH id changing.
   * 
   * @param o
   *          observer
   * @deprecated Has been transferred to {@link ISessionService#addAthObserver}
   */
  @Deprecated
  public void addAthObserver(Observer o);

  /**
   * Removes observer to ATH id changing.
   * 
   * @param o
   *          observer
   * @deprecated Has been transferred to {@link ISessionService#deleteAthObserver}
   */
  @Deprecated
  public void deleteAthObserver(Observer o);

  public void setEmail(String agentEmail);

  /**
   * Gets agent's info shared with other agents.
   * 
   * @return agent's info
   */
  public IAgentInfoProvider getAgentInfo();

  /**
   * Gets System Initiated Agent time stamp.
   * 
   * @return lnh sca
   */
  public String getLnIaTa();

  /**
   * Sets System Initiated Agent time stamp.
   * 
   * @param lnIaTa
   *          lnh sca
   */
  public void setLnIaTa(String lnIaTa);

  /**
   *
   * @return sign in context of last login
   */
  public SignInContext getSignInContext();

  /**
   * @return the signInDialog
   */
  public ISignInDialog getSignInDialog();

  public void setAtk(String atk);

  public String getAtk();

  public void setSrcIP(String srcIP);

  public String getSrcIP();

  public void setExternalUserData(String key, Object object);

  public Object getExternalUserData(String key);

  public boolean isRunByProtocolHandler();

  public void setMfaToken(String token);

  public String getMfaToken();

  public String getCustomerBusinessUnitStringValue();

  public String getCustomerEmployeeIdStringValue();

  public void tryToReSignIn();

  public void executeSiMask(String userId, String password);

  /**
   * Turns the SignInResult returned by an IConnector call into a SIGN_IN_ENUM status.
   */
  public SIGN_IN_ENUM postSignInProccess(SignInResult signInResult);

  /**
   * Result of one sign-in attempt: its status, the cookie values received, and optional SiteMinder
   * data.
   */
  public static class SignInResult {

    private final SIGN_IN_ENUM signInStatus;
    private final List<String> cookieValues;
    /**
     * Null until setSiteMinderData() is called. It is the only field that can change after
     * construction.
     */
    private SiteMinderData siteMinderData;

    /**
     * Starts with an empty, modifiable list, so getCookieValues() is not null for results built
     * here.
     */
    public SignInResult(SIGN_IN_ENUM status)
    {
      this.signInStatus = status;
      this.cookieValues = new ArrayList<>();
    }

    /**
     * Stores the given list itself without copying, so later changes by the caller show through
     * getCookieValues(), and a null list stays null.
     */
    public SignInResult(SIGN_IN_ENUM status, List<String> cookieValues)
    {
      this.signInStatus = status;
      this.cookieValues = cookieValues;
    }

    public List<String> getCookieValues()
    {
      return cookieValues;
    }

    public SIGN_IN_ENUM getSignInStatus()
    {
      return signInStatus;
    }

    public SiteMinderData getSiteMinderData() {
      return siteMinderData;
    }

    public void setSiteMinderData(SiteMinderData siteMinderData) {
      this.siteMinderData = siteMinderData;
    }
  }

  public void setSignInDialogMode(SignInDialogMode dialogMode);

  public SignInDialogMode getSignInDialogMode();

  List<String> getRedAppsWhiteList();
}
