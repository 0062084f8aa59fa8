package com.zendanix.edge.platform.core.sso;

/**
 * Connector appropriate for given environment to connect to SLAP. Different
 * environments require different authentication methods.
 *
 */
public interface IConnector
{
  /**
   * Signs-in given user with given password to SLAP
   * 
   * @param context
   *          user's context
   * @param password
   *          user's password
   * @return sign-in status
   */
  public IProfileService.SignInResult signIn(SignInContext context, char[] password);

  /**
   * Signs in with given parameters obtained from cookie.
   * 
   * @param context
   *          context
   * @return sign-in status
   */
  public IProfileService.SignInResult authenticateWithCookie(SignInContext context);

  /**
   * Signs out to SLAP.
   * 
   * @param profile
   *          user's profile used for authentication
   * @return sign-out status
   */
  public IProfileService.SIGN_OUT_ENUM signOut(IProfileService profile);

  /**
   * Signs-in given user with given password to EPOS
   * 
   * @param context
   *          user's context
   * @param password
   *          user's password
   * @return status
   */
  public IProfileService.SignInResult authenticate(SignInContext context, char[] password);
}
