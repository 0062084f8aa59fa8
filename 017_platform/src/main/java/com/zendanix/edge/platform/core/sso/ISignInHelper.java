package com.zendanix.edge.platform.core.sso;

import com.zendanix.edge.platform.core.ui.content.IContextContainer;

/**
 * Holds information about currently signed in users. The container most often
 * shall not return a null collection. Provider of this interface shall assume that the contents
 * might me modified by any of the components using the container.
 *
 */
public interface ISignInHelper extends IContextContainer<ProfileContext>
{

}
