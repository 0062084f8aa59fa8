/*
 * A do-nothing ISignInHelper: getContent returns an empty set, and clear and addContext change
 * nothing, so it never holds a profile context.
 */
package com.zendanix.edge.platform.core.sso;

import java.util.Collection;
import java.util.Collections;

public class EmptySignInHelper implements ISignInHelper
{

  @Override
  public Collection<ProfileContext> getContent()
  {
    return Collections.emptySet();
  }

  @Override
  public void clear()
  {
    // Do nothing
  }

  @Override
  public void addContext(ProfileContext context)
  {
    // Do nothing
  }

}
